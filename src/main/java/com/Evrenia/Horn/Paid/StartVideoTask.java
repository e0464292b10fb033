package com.Evrenia.Horn.Paid;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

/**
 * Plays a movie on the game surface from a new movie thread: the entry in the expansion zip when
 * it holds one, else the file in storage or the assets. A movie that cannot be prepared ends at
 * once, so the engine does not wait for it.
 */
public class StartVideoTask implements Runnable
{
	private final UE3JavaApp app;
	private final String filePath;

	public StartVideoTask( UE3JavaApp app, Context context, String filePath )
	{
		this.app = app;
		this.filePath = filePath;
	}

	public void run()
	{
		// Playback is set up off the calling thread; StopMovieTask joins this thread before
		// releasing the player.
		app.movieThread = new Thread( new Runnable()
		{
			public void run()
			{
				play();
			}
		} );
		app.movieThread.start();
	}

	private void play()
	{
		MediaPlayer player = new MediaPlayer();
		// Published before prepare, so a stop can release it even if it never started.
		app.moviePlayer = player;

		try
		{
			try
			{
				AssetFileDescriptor afd = app.expansionZip.b( filePath );
				player.setDataSource( afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength() );
			}
			catch( Exception e )
			{
				// Any failure above, not only a missing entry, falls back to the file path.
				app.setVideoDataSource( player, filePath );
			}

			player.setDisplay( app.gameSurfaceView.getHolder() );
			player.setOnCompletionListener( app );
			player.prepare();
			player.start();
		}
		catch( Exception e )
		{
			app.stopMovieAndNotify();
		}
	}
}
