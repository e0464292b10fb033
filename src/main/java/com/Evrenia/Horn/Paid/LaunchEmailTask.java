/*
 * Builds a send intent with the message/rfc822 type so that mail apps match it, puts the body in
 * EXTRA_TEXT and shows an untitled chooser; no recipient or subject is set.
 */
package com.Evrenia.Horn.Paid;

import android.content.Intent;

/** Offers a mail carrying the body, through a chooser. */
public class LaunchEmailTask implements Runnable
{
	private final UE3JavaApp app;
	private final String body;

	public LaunchEmailTask( UE3JavaApp app, String body )
	{
		this.app = app;
		this.body = body;
	}

	public void run()
	{
		Intent mail = new Intent( Intent.ACTION_SEND );
		mail.setType( "message/rfc822" );
		mail.putExtra( Intent.EXTRA_TEXT, body );
		app.startActivity( Intent.createChooser( mail, null ) );
	}
}
