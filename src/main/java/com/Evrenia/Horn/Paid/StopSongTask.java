package com.Evrenia.Horn.Paid;

/** Stops and releases the song at once, dropping any pending song and fade. */
public class StopSongTask implements Runnable
{
	private final UE3JavaApp app;

	public StopSongTask( UE3JavaApp app )
	{
		this.app = app;
	}

	public void run()
	{
		if( app.songPlayer != null )
		{
			// stop is called only while playing; release frees the player in any state.
			if( app.songPlayer.isPlaying() )
			{
				app.songPlayer.stop();
			}

			app.songPlayer.release();
			app.songPlayer = null;
		}

		app.pendingSong = "";
		// Zero means no fade, so later class volumes apply at once.
		app.fadeRemaining = 0.0f;
	}
}
