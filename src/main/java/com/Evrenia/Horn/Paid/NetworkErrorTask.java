package com.Evrenia.Horn.Paid;

import android.content.Context;

/** Says that the game could not start, with a button that ends the app. */
public class NetworkErrorTask extends CloseDialogTask
{
	public NetworkErrorTask( UE3JavaApp app, Context context )
	{
		// Shows the start_failed text, titled with the app's name.
		super( app, context, context.getString( R.string.start_failed ), context.getString( R.string.app_name ), context.getString( R.string.Exit ) );
	}
}
