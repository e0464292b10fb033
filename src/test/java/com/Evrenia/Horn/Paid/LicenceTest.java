/*
 * Follows the licence refusal on a device that also has an ANDROID_ID. It checks the checking
 * text, then a dialog whose buttons open the store page or end the process, then a fresh dialog
 * raised by the splash callback.
 */
package com.Evrenia.Horn.Paid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import standin.Start;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith( RobolectricTestRunner.class )
public class LicenceTest
{
	@Test
	public void refusedLicenceOffersBuyAndExit() throws Exception
	{
		Start.device( true, true, true );
		UE3JavaApp app = Start.launch().get();
		assertEquals( "Checking licence…", app.licenseText.getText().toString() );
		assertTrue( app.licenseText.isShown() );

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue( dialog.isShowing() );
		assertEquals( "This copy of the game is not licensed.", shadowOf( dialog ).getMessage().toString() );
		dialog.getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
		Intent store = shadowOf( app ).getNextStartedActivity();
		assertEquals( Intent.ACTION_VIEW, store.getAction() );
		// The store link carries the app's package name as its id.
		assertEquals( "market://details?id=com.Evrenia.Horn.Paid", store.getDataString() );
		dialog.getButton( DialogInterface.BUTTON_NEGATIVE ).performClick();
		// The process is only marked as killed, so the test can go on to the splash call.
		assertTrue( ShadowProcess.wasKilled( Process.myPid() ) );

		app.JavaCallback_ShowSplash();
		ShadowLooper.idleMainLooper();
		// A new dialog instance with the same message shows the refusal is raised again rather
		// than the old dialog being reused.
		assertNotSame( dialog, ShadowAlertDialog.getLatestAlertDialog() );
		assertEquals( "This copy of the game is not licensed.", shadowOf( ShadowAlertDialog.getLatestAlertDialog() ).getMessage().toString() );
	}
}
