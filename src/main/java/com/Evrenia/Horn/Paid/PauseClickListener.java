package com.Evrenia.Horn.Paid;

import android.view.View;

/** The download screen's button: Exit while the download cannot go on, else pause or resume. */
public class PauseClickListener implements View.OnClickListener
{
	private final UE3JavaApp app;

	public PauseClickListener( UE3JavaApp app )
	{
		this.app = app;
	}

	public void onClick( View view )
	{
		// downloadActive makes this button end the app instead of pausing.
		if( app.downloadActive )
		{
			app.JavaCallback_ShutDownApp();
			return;
		}

		if( app.downloadPaused )
		{
			app.downloaderService.requestContinueDownload();
		}
		else
		{
			app.downloaderService.requestPauseDownload();
		}

		// Passes the opposite of the current flag: the state just requested.
		app.updatePauseButton( !app.downloadPaused );
	}
}
