/*
 * Plays songs and movies through the game's callbacks under Robolectric's MediaPlayer shadow,
 * where Start.device gives every source a length of 5000 ms. Songs are files under the storage
 * root. Movies either come from the expansion zip or are loose files, and are opened on
 * movieThread. The tests join that thread, then idle the main looper to run what it posted, and
 * advance looper time so fades and movie ends can happen.
 */
package com.Evrenia.Horn.Paid;

import android.media.MediaPlayer;
import android.view.KeyEvent;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.EngineShadow;
import standin.Start;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith( RobolectricTestRunner.class )
public class MediaTest
{
	@Test
	public void songsFadeIntoTheNextAndPauseResumeStop() throws Exception
	{
		Start.device( true, true, false );
		UE3JavaApp app = Start.launch().get();
		for( String song : new String[] { "Theme", "Battle" } )
		{
			// Empty files are enough, because the media shadow takes each length from the info
			// provider set by Start.device.
			File file = new File( app.storagePath, "HornGame/HornGame/Music/" + song + ".mp3" );
			file.getParentFile().mkdirs();
			file.createNewFile();
		}

		// Idling runs the posted work, so songPlayer is set and playing before it is read.
		app.JavaCallback_PlaySong( "Theme", true );
		ShadowLooper.idleMainLooper();
		MediaPlayer theme = app.songPlayer;
		assertTrue( theme.isPlaying() );

		// The second song waits while the first fades out over the 1 s default.
		app.JavaCallback_PlaySong( "Battle", false );
		ShadowLooper.idleMainLooper();
		assertSame( theme, app.songPlayer );
		// 1500 ms passes the 1000 ms fade; by then the first player has ended and a new one is
		// playing the second song.
		ShadowLooper.idleMainLooper( 1500, TimeUnit.MILLISECONDS );
		assertEquals( ShadowMediaPlayer.State.END, shadowOf( theme ).getState() );
		MediaPlayer battle = app.songPlayer;
		assertTrue( battle.isPlaying() );

		app.JavaCallback_PauseSong();
		assertFalse( battle.isPlaying() );
		app.JavaCallback_ResumeSong();
		assertTrue( battle.isPlaying() );
		app.JavaCallback_StopSong();
		ShadowLooper.idleMainLooper();
		// Stopping is expected to release the player and clear the field.
		assertNull( app.songPlayer );
		assertEquals( ShadowMediaPlayer.State.END, shadowOf( battle ).getState() );
	}

	@Test
	public void moviesPlayFromTheExpansionFileAndEnd() throws Exception
	{
		Start.device( true, true, false );
		UE3JavaApp app = Start.launch().get();
		// The launch began the startup movie on this thread; joining lets its player exist before
		// the checks.
		app.movieThread.join();
		ShadowLooper.idleMainLooper();
		assertTrue( app.JavaCallback_IsMoviePlaying() );
		assertTrue( app.moviePlayer.isPlaying() );

		// The movie's 5 s end tells the engine and stops it.
		ShadowLooper.idleMainLooper( 5, TimeUnit.SECONDS );
		assertTrue( EngineShadow.log.contains( "MovieFinished()" ) );
		assertFalse( app.JavaCallback_IsMoviePlaying() );
		assertNull( app.moviePlayer );

		EngineShadow.log.clear();
		// No such movie file exists, so the engine is told at once that the movie finished, and
		// the log holds only that call.
		app.JavaCallback_StartVideo( "Missing" );
		assertEquals( "[MovieFinished()]", EngineShadow.log.toString() );

		// A movie stopped before its thread has made its player does not play on.
		File intro = new File( app.storagePath, "HornGame/HornGame/Movies/Intro.m4v" );
		intro.getParentFile().mkdirs();
		intro.createNewFile();
		EngineShadow.log.clear();
		app.JavaCallback_StartVideo( "Intro" );
		app.JavaCallback_StopVideo();
		assertFalse( app.JavaCallback_IsMoviePlaying() );
		ShadowLooper.idleMainLooper();
		app.movieThread.join();
		// Six seconds passes the 5 s length, so a player made late would have ended and logged
		// MovieFinished.
		ShadowLooper.idleMainLooper( 6, TimeUnit.SECONDS );
		assertNull( app.moviePlayer );
		assertFalse( EngineShadow.log.contains( "MovieFinished()" ) );

		app.JavaCallback_StartVideo( "Startup" );
		ShadowLooper.idleMainLooper();
		app.movieThread.join();
		// A back key-up during the movie is expected to stop it and drop the player.
		app.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK ) );
		ShadowLooper.idleMainLooper();
		assertFalse( app.JavaCallback_IsMoviePlaying() );
		assertNull( app.moviePlayer );
	}
}
