/*
 * Calls JavaCallback_ShutDownApp on any click of the view it is attached to.
 */
package com.Evrenia.Horn.Paid;

import android.view.View;

/** Exit: ends the app. */
public class SecondaryClickListener implements View.OnClickListener
{
	private final UE3JavaApp app;

	public SecondaryClickListener( UE3JavaApp app )
	{
		this.app = app;
	}

	public void onClick( View view )
	{
		app.JavaCallback_ShutDownApp();
	}
}
