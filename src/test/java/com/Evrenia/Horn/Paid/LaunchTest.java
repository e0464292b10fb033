/*
 * Launches the game activity through the Start helpers and checks the engine calls recorded in
 * EngineShadow.log. These cover Initialize with the surface size, EGL config choice, pause and
 * resume, touch and back-key forwarding, sound, a lost GL context and the failure dialogs. Every
 * test calls Start.device first, which resets the log and the Initialize answer, then
 * Start.launch. showSurface is added only where a test needs the surface created and sized.
 */
package com.Evrenia.Horn.Paid;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.util.Arrays;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import standin.EngineShadow;
import standin.Start;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith( RobolectricTestRunner.class )
public class LaunchTest
{
	/**
	 * Message of the most recent AlertDialog; callers use it only after a dialog is expected to be
	 * showing.
	 */
	static String dialogMessage()
	{
		return shadowOf( ShadowAlertDialog.getLatestAlertDialog() ).getMessage().toString();
	}

	@Test
	public void launchStartsEngineWithBestScoredConfig() throws Exception
	{
		Start.device( true, true, false );
		UE3JavaApp app = Start.launch().get();
		Start.showSurface( app, 1280, 800 );
		// Only width and height are checked; the diagonal and low-memory values that follow are
		// not.
		assertTrue( EngineShadow.log.stream().anyMatch( call -> call.startsWith( "Initialize(1280, 800," ) ) );

		// The engine makes the context current on the window surface; both use config 2, the non-linear-depth one.
		assertTrue( app.JavaCallback_makeCurrent() );
		EGL10 egl = (EGL10) EGLContext.getEGL();
		int[] id = new int[1];
		// Reads the config ID of the current context, then of the current draw surface, into the
		// same one-slot array.
		egl.eglQueryContext( egl.eglGetCurrentDisplay(), egl.eglGetCurrentContext(), EGL10.EGL_CONFIG_ID, id );
		assertEquals( 2, id[0] );
		egl.eglQuerySurface( egl.eglGetCurrentDisplay(), egl.eglGetCurrentSurface( EGL10.EGL_DRAW ), EGL10.EGL_CONFIG_ID, id );
		assertEquals( 2, id[0] );
	}

	@Test
	public void missingExpansionFileWithoutAccountAsksForOneAndExits() throws Exception
	{
		Start.device( false, false, false );
		Start.launch();
		assertTrue( dialogMessage().startsWith( "A Google account is needed" ) );
		ShadowAlertDialog.getLatestAlertDialog().getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue( ShadowProcess.wasKilled( Process.myPid() ) );
	}

	@Test
	public void pauseAndResumeTellTheEngine() throws Exception
	{
		Start.device( true, true, false );
		ActivityController<UE3JavaApp> controller = Start.launch();
		UE3JavaApp app = controller.get();
		// Clearing here drops the launch calls, so the pause check can compare the whole log to a
		// single entry.
		EngineShadow.log.clear();
		controller.pause();
		assertEquals( "[InterruptionChanged(true)]", EngineShadow.log.toString() );
		// Pausing is expected to save the language to the static prefs.
		assertEquals( "en", UE3JavaApp.prefs.getString( "language", null ) );

		EngineShadow.log.clear();
		controller.resume();
		assertTrue( EngineShadow.log.contains( "InterruptionChanged(false)" ) );
		// After resume the app is expected to answer these keys with its storage path and with
		// HornGame.
		assertEquals( app.storagePath, app.JavaCallback_GetAppLocalValue( "STORAGE_ROOT" ) );
		assertEquals( "HornGame", app.JavaCallback_GetAppLocalValue( "BASE_DIR" ) );

		// Turning the phone during play swaps orientation and screen size; the activity takes the change itself.
		Start.showSurface( app, 1280, 800 );
		EngineShadow.log.clear();
		Configuration before = app.getResources().getConfiguration();
		Configuration turned = new Configuration( before );
		// Flips portrait and landscape and swaps width and height in dp, as a rotation would;
		// every other field is copied from the current configuration.
		turned.orientation = before.orientation == Configuration.ORIENTATION_PORTRAIT ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
		turned.screenWidthDp = before.screenHeightDp;
		turned.screenHeightDp = before.screenWidthDp;
		controller.configurationChange( turned );
		// The same instance means the activity was not recreated; no Cleanup and no kill show the
		// engine kept running.
		assertSame( app, controller.get() );
		assertTrue( EngineShadow.log.stream().anyMatch( call -> call.startsWith( "KeyPadChange(" ) ) );
		assertFalse( EngineShadow.log.contains( "Cleanup()" ) );
		assertFalse( ShadowProcess.wasKilled( Process.myPid() ) );
	}

	@Test
	public void touchesAreScaledAndBackReachesEngine() throws Exception
	{
		Start.device( true, true, false );
		UE3JavaApp app = Start.launch().get();
		// Two pointers go into one ACTION_MOVE (action 2) event, and each pointer id becomes the
		// last InputEvent argument.
		MotionEvent.PointerProperties[] pointers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		pointers[0].id = 0;
		pointers[1].id = 1;
		coords[0].x = 100;
		coords[0].y = 200;
		coords[1].x = 500;
		coords[1].y = 600;
		// At scale 0.8 pointer 0 at (100, 200) should arrive as (80, 160) and pointer 1 at (500,
		// 600) as (400, 480), each in its own InputEvent.
		app.dispatchTouchEvent( MotionEvent.obtain( 0, 0, MotionEvent.ACTION_MOVE, 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0 ) );
		// Tegra 3 renders at 0.8 of the view.
		assertTrue( EngineShadow.log.contains( "InputEvent(2, 80, 160, 0)" ) );
		assertTrue( EngineShadow.log.contains( "InputEvent(2, 400, 480, 1)" ) );

		app.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) );
		// Logged as action 0 (ACTION_DOWN) and key code 4 (KEYCODE_BACK).
		assertTrue( EngineShadow.log.contains( "KeyEvent(0, 4)" ) );
	}

	@Test
	public void soundCallsWorkOnFreshLaunch() throws Exception
	{
		Start.device( true, true, false );
		UE3JavaApp app = Start.launch().get();
		// The pool is a private field, so it is read by reflection.
		SoundPool pool = ReflectionHelpers.getField( app, "soundPool" );
		String path = "/sdcard/HornGame/Sounds/Hit.ogg";
		int sound = pool.load( path, 1 );
		int stream = app.JavaCallback_PlaySound( sound, true );
		assertNotEquals( 0, stream );
		// Looping is asked as loop -1, and the sound starts silent at priority 0 and normal rate.
		assertEquals( Arrays.asList( new ShadowSoundPool.Playback( sound, 0, 0, 0, -1, 1 ) ), shadowOf( pool ).getPathPlaybacks( path ) );
		// These three calls have no assertions; they only have to run without throwing on a fresh
		// launch.
		app.JavaCallback_SetVolume( stream, 0.5f );
		app.JavaCallback_StopSound( stream );
		app.JavaCallback_UnloadSoundID( sound );
	}

	@Test
	public void lostContextOnSwapWritesCrashMarker() throws Exception
	{
		Start.device( true, true, false );
		UE3JavaApp app = Start.launch().get();
		Start.showSurface( app, 1280, 800 );
		// The game directory must exist for the crash marker to be written into it.
		new File( app.storagePath, "HornGame" ).mkdirs();
		// Sets a public static loseContext flag by reflection on whatever class EGLContext.getEGL
		// returns, so the next swap finds the context lost.
		EGLContext.getEGL().getClass().getField( "loseContext" ).setBoolean( null, true );

		assertFalse( app.JavaCallback_swapBuffers() );
		assertTrue( new File( app.storagePath, "HornGame/.crash" ).exists() );
		assertTrue( ShadowProcess.wasKilled( Process.myPid() ) );
	}

	@Test
	public void unmountedStorageAndFailedInitializeShowDialogs() throws Exception
	{
		Start.device( true, true, false );
		// This must come after Start.device, which mounts storage.
		ShadowEnvironment.setExternalStorageState( Environment.MEDIA_UNMOUNTED );
		Start.showSurface( Start.launch().get(), 1280, 800 );
		assertTrue( dialogMessage().startsWith( "External storage is not available" ) );

		ShadowEnvironment.setExternalStorageState( Environment.MEDIA_MOUNTED );
		// The false answer lasts for the rest of this test, because Start.device is not called
		// again before the second launch.
		EngineShadow.initializeAnswer = false;
		// A second launch in the same test, so the latest dialog now comes from this launch.
		Start.showSurface( Start.launch().get(), 1280, 800 );
		assertEquals( "The game could not start.", dialogMessage() );
	}
}
