package com.Evrenia.Horn.Paid;

import android.app.AlertDialog;

/** Says that no Google account is on the device; OK closes it. */
public class NoAccountsTask implements Runnable
{
	private final UE3JavaApp app;

	public NoAccountsTask( UE3JavaApp app )
	{
		this.app = app;
	}

	public void run()
	{
		// Cancelable, and OK only closes the dialog; the app keeps running.
		new AlertDialog.Builder( app )
			.setTitle( R.string.app_name )
			.setMessage( R.string.no_accounts )
			.setPositiveButton( android.R.string.ok, null )
			.show();
	}
}
