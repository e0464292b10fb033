package com.Evrenia.Horn.Paid;

/** The game's tick: advances the song fades about every 250 ms. */
public class RenderTask implements Runnable
{
	private final UE3JavaApp app;

	public RenderTask( UE3JavaApp app )
	{
		this.app = app;
	}

	public void run()
	{
		UE3JavaApp.updateSongFade( app );
		// Reposts itself, so it keeps running until removed from the handler.
		app.handler.postDelayed( this, 250 );
	}
}
