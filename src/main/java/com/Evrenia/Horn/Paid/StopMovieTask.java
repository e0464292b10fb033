package com.Evrenia.Horn.Paid;

/** Stops and releases the movie player. */
public class StopMovieTask implements Runnable
{
	private final UE3JavaApp app;

	public StopMovieTask( UE3JavaApp app )
	{
		this.app = app;
	}

	public void run()
	{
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
