package com.Evrenia.Horn.Paid;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** Buy: opens the game's store page. */
public class PrimaryClickListener implements View.OnClickListener
{
	private final UE3JavaApp app;

	public PrimaryClickListener( UE3JavaApp app )
	{
		this.app = app;
	}

	public void onClick( View view )
	{
		// A market: URI opens the store app on this package's own page.
		app.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + app.getPackageName() ) ) );
	}
}
