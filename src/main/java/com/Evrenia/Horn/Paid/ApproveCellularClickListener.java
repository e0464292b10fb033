package com.Evrenia.Horn.Paid;

import android.view.View;

/** OK once the game's data is ready: goes on into the game. */
public class ApproveCellularClickListener implements View.OnClickListener
{
	private final UE3JavaApp app;

	public ApproveCellularClickListener( UE3JavaApp app )
	{
		this.app = app;
	}

	public void onClick( View view )
	{
		app.continueStartup();
	}
}
