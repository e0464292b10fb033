package com.Evrenia.Horn.Paid;

/** Waits for the movie thread, then stops and releases the movie player. */
public class StopMovieTask implements Runnable
{
	private final UE3JavaApp app;

	public StopMovieTask( UE3JavaApp app )
	{
		this.app = app;
	}

	public void run()
	{
		// A movie thread that has not yet made its player is waited for, so that its player does
		// not play on after the stop.
		Thread movieThread = app.movieThread;

		if( movieThread != null )
		{
			try
			{
				// Blocks the caller until the movie thread's setup, prepare included, has ended.
				movieThread.join();
			}
			catch( InterruptedException e )
			{
			}
		}

		// After an interrupt the wait ends early and the player is released all the same.
		if( app.moviePlayer != null )
		{
			try
			{
				app.moviePlayer.stop();
			}
			catch( Exception e )
			{
				// A player that never started cannot stop; it is released all the same.
			}

			app.moviePlayer.release();
			app.moviePlayer = null;
		}
	}
}
