package com.Evrenia.Horn.Paid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.google.android.vending.licensing.LicenseCheckerCallback;

/** The start's licence answer: licensed hides the checking text; anything else shows the not-licensed dialog. */
public class LicenseCheckCallback implements LicenseCheckerCallback
{
	private final UE3JavaApp app;

	public LicenseCheckCallback( UE3JavaApp app )
	{
		this.app = app;
	}

	public void allow( int reason )
	{
		app.licenseText.setVisibility( View.GONE );
	}

	public void dontAllow( int reason )
	{
		// A refusal and a local error look the same to the player.
		showNotLicensed( app );
	}

	public void applicationError( int errorCode )
	{
		showNotLicensed( app );
	}

	/** Says this copy is not licensed; Buy opens the store page and Exit ends the app. */
	static void showNotLicensed( final UE3JavaApp app )
	{
		// The dialog is built on the handler's thread, whichever thread the licence answer came
		// on. Both buttons keep it open, so the player must buy or exit.
		app.handler.post( new Runnable()
		{
			public void run()
			{
				AlertDialog dialog = new AlertDialog.Builder( app )
					.setTitle( R.string.not_licensed_title )
					.setMessage( R.string.not_licensed )
					.setCancelable( false )
					.setPositiveButton( R.string.Buy, null )
					.setNegativeButton( R.string.Exit, null )
					.show();

				// Set after show, so that neither button closes the dialog.
				dialog.getButton( DialogInterface.BUTTON_POSITIVE ).setOnClickListener( new PrimaryClickListener( app ) );
				dialog.getButton( DialogInterface.BUTTON_NEGATIVE ).setOnClickListener( new SecondaryClickListener( app ) );
			}
		} );
	}
}
