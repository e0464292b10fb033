package com.Evrenia.Horn.Paid;

import android.content.Context;

/** Says that external storage is not available, with a button that ends the app. */
public class StorageFullTask extends CloseDialogTask
{
	public StorageFullTask( UE3JavaApp app, Context context )
	{
		// Shows storage_unavailable, titled with the app's name; Exit ends the app.
		super( app, context, context.getString( R.string.storage_unavailable ), context.getString( R.string.app_name ), context.getString( R.string.Exit ) );
	}
}
