package com.Evrenia.Horn.Paid;

import android.media.MediaPlayer;
import android.os.SystemClock;

/**
 * Plays a song and fades it in. While another song plays, the new one waits as the pending song
 * and the playing one fades out; updateSongFade queues the pending song when the fade-out ends.
 */
public class PlaySongTask implements Runnable
{
	private final UE3JavaApp app;
	private final String soundFile;
	private final boolean loop;

	public PlaySongTask( UE3JavaApp app, String soundFile, boolean loop )
	{
		this.app = app;
		this.soundFile = soundFile;
		this.loop = loop;
	}

	public void run()
	{
		// An empty name plays nothing and leaves the current song as it is.
		if( soundFile.length() == 0 )
		{
			return;
		}

		if( app.songPlayer != null )
		{
			app.pendingSong = soundFile;
			app.pendingSongLoop = loop;

			// A negative fadeRemaining means a fade-out is under way; it is not restarted, only
			// the pending song changes.
			if( app.fadeRemaining >= 0.0f )
			{
				// Starts at full volume: updateSongFade's fade-out divides by targetSongClassVolume.
				app.fadeRemaining = -app.targetSongClassVolume;
				app.lastFadeTime = SystemClock.uptimeMillis();
			}

			return;
		}

		// A new song takes the targets set by the other song tasks.
		app.songBaseVolume = app.targetSongBaseVolume;
		app.fadeLength = app.targetFadeLength;
		app.targetSongClassVolume = app.targetSongClassVolumeMax;

		try
		{
			app.songPlayer = new MediaPlayer();
			app.setSongDataSource( soundFile );
			app.songPlayer.setLooping( loop );
			app.songPlayer.setOnCompletionListener( app );
			app.songPlayer.prepare();
			// Starts silent; the fade raises it over fadeLength.
			app.songPlayer.setVolume( 0.0f, 0.0f );
			app.songPlayer.start();
			app.songPaused = false;
			app.fadeRemaining = app.fadeLength;
			app.lastFadeTime = SystemClock.uptimeMillis();
		}
		catch( Exception e )
		{
			// A song that fails to load leaves no player, so the next PlaySongTask starts afresh.
			app.songPlayer.release();
			app.songPlayer = null;
		}
	}
}
