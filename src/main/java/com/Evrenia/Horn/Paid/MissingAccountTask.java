package com.Evrenia.Horn.Paid;

/** Says that a Google account is needed to download the game's data, with a button that ends the app. */
public class MissingAccountTask extends CloseDialogTask
{
	public MissingAccountTask( UE3JavaApp app )
	{
		// The app is both the owner and the dialog's context.
		super( app, app, app.getString( R.string.account_needed ), app.getString( R.string.app_name ), app.getString( R.string.Exit ) );
	}
}
