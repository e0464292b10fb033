package com.Evrenia.Horn.Paid;

import android.content.Context;

/** Says that too little memory, with a button that ends the app. */
public class LowMemoryTask extends CloseDialogTask
{
	public LowMemoryTask( UE3JavaApp app, Context context )
	{
		// The app's name serves as title; the button reads Exit.
		super( app, context, context.getString( R.string.low_memory ), context.getString( R.string.app_name ), context.getString( R.string.Exit ) );
	}
}
