/*
 * Drives the expansion-file download screen on a device with no expansion file. A real
 * HornDownloaderService is bound behind the app's bind intent so the activity reaches it. The
 * first test follows the screen through a refused licence, a progress update, a pause click and a
 * last state whose OK button puts the game surface in the window. The second checks that leaving
 * the screen kills the process.
 */
package com.Evrenia.Horn.Paid;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Process;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import standin.Start;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith( RobolectricTestRunner.class )
public class DownloadScreenTest
{
	@Test
	public void downloadScreenFollowsTheService() throws Exception
	{
		Start.device( false, true, false );
		Application application = RuntimeEnvironment.getApplication();
		HornDownloaderService service = Robolectric.setupService( HornDownloaderService.class );
		// Without this mapping the shadow application would have no binder to return when the
		// activity binds to the service.
		shadowOf( application ).setComponentNameAndServiceForBindServiceForIntent( new Intent( application, HornDownloaderService.class ),
				new ComponentName( application, HornDownloaderService.class ), service.onBind( null ) );
		UE3JavaApp app = Start.launch().get();
		assertEquals( HornDownloaderService.class.getName(), shadowOf( application ).getNextStartedService().getComponent().getClassName() );

		// The licence stand-in refuses, so the service reports 15; the button offers a retry.
		TextView status = app.findViewById( R.id.statusText );
		Button pause = app.findViewById( R.id.pauseButton );
		assertEquals( "Download failed: this copy is not licensed", status.getText().toString() );
		assertEquals( "Resume", pause.getText().toString() );

		DownloadProgressInfo progress = new DownloadProgressInfo();
		// 4 << 20 bytes is 4 MB and 1 << 20 is 1 MB, so the screen should show 25% and both
		// amounts in MB with two decimals.
		progress.mOverallTotal = 4L << 20;
		progress.mOverallProgress = 1L << 20;
		app.onDownloadProgress( progress );
		assertEquals( "25%", ((TextView) app.findViewById( R.id.progressAsPercentage )).getText().toString() );
		assertEquals( "1.00 MB / 4.00 MB", ((TextView) app.findViewById( R.id.progressAsFraction )).getText().toString() );

		app.onDownloadStateChanged( 4 );
		pause.performClick();
		// Runs what the click posted before the status is read.
		ShadowLooper.idleMainLooper();
		assertEquals( "Download paused", status.getText().toString() );
		assertEquals( "Resume", pause.getText().toString() );

		// State 5 turns the button into OK; clicking it then is expected to attach the game
		// surface.
		app.onDownloadStateChanged( 5 );
		assertEquals( "OK", pause.getText().toString() );
		pause.performClick();
		assertTrue( app.gameSurfaceView.isAttachedToWindow() );
	}

	@Test
	public void leavingTheDownloadScreenEndsTheGame() throws Exception
	{
		// Billing starts with the game, so the download screen is left without it.
		Start.device( false, true, false );
		Start.launch().pause().stop().destroy();
		assertTrue( ShadowProcess.wasKilled( Process.myPid() ) );
	}
}
