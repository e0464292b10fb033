/*
 * Parses the given string as a URI and starts a view intent for it, leaving the choice of app to
 * the system.
 */
package com.Evrenia.Horn.Paid;

import android.content.Intent;
import android.net.Uri;

/** Opens a page in the browser. */
public class ShowWebPageTask implements Runnable
{
	private final UE3JavaApp app;
	private final String url;

	public ShowWebPageTask( UE3JavaApp app, String url )
	{
		this.app = app;
		this.url = url;
	}

	public void run()
	{
		app.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( url ) ) );
	}
}
