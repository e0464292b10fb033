/*
 * Covers engine-to-Java callbacks that open UI or answer queries: the soft keyboard field, the
 * quit dialog, web and mail intents, the account list and the app-local key-value store. Each test
 * starts from its own launch on a device with the expansion file and a Google account but no
 * ANDROID_ID.
 */
package com.Evrenia.Horn.Paid;

import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import standin.EngineShadow;
import standin.Start;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith( RobolectricTestRunner.class )
public class KeyboardAndDialogsTest
{
	private UE3JavaApp app;

	@Before
	public void launch() throws Exception
	{
		// Start.device also clears the engine log, so each test's log checks see only calls from
		// its own launch onward.
		Start.device( true, true, false );
		app = Start.launch().get();
	}

	@Test
	public void keyboardHandsTrimmedTextToEngine()
	{
		app.JavaCallback_ShowKeyBoard( "Name", 10, 100, 300, 40 );
		ShadowLooper.idleMainLooper();
		assertEquals( "Name", app.inputField.getHint().toString() );
		assertTrue( app.inputField.isShown() );
		// While the keyboard field is up, a touch on the activity is expected not to reach the
		// engine as an InputEvent.
		app.dispatchTouchEvent( MotionEvent.obtain( 0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0 ) );
		assertFalse( EngineShadow.log.stream().anyMatch( call -> call.startsWith( "InputEvent" ) ) );

		// The leading and trailing spaces are there on purpose: the engine should receive just
		// "Hero".
		app.inputField.setText( "  Hero " );
		app.onKeyUp( KeyEvent.KEYCODE_ENTER, new KeyEvent( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER ) );
		ShadowLooper.idleMainLooper();
		assertTrue( EngineShadow.log.contains( "KeyboardFinished(Hero)" ) );
		assertEquals( View.GONE, app.inputField.getVisibility() );
		assertFalse( app.keyboardShown );
	}

	@Test
	public void closeDialogShowsEngineTextsAndEndsApp()
	{
		// The assertions on title and message show the call takes the message first, then the
		// title, then the button text.
		app.JavaCallback_ShowCloseDialog( "Leave the game?", "Horn", "Quit" );
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog dialog = shadowOf( ShadowAlertDialog.getLatestAlertDialog() );
		assertEquals( "Horn", dialog.getTitle().toString() );
		assertEquals( "Leave the game?", dialog.getMessage().toString() );
		// The positive button is the one that ends the process.
		ShadowAlertDialog.getLatestAlertDialog().getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue( ShadowProcess.wasKilled( Process.myPid() ) );
	}

	@Test
	public void webPageAndSupportMailStartTheirIntents()
	{
		app.JavaCallback_ShowWebPage( "https://example.com/help" );
		ShadowLooper.idleMainLooper();
		assertEquals( "https://example.com/help", shadowOf( app ).getNextStartedActivity().getDataString() );
		app.JavaCallback_LaunchSupportEmail( "It crashed" );
		ShadowLooper.idleMainLooper();
		// The mail intent comes wrapped in the started intent's EXTRA_INTENT extra; the inner
		// intent carries the type and body.
		Intent mail = shadowOf( app ).getNextStartedActivity().getParcelableExtra( Intent.EXTRA_INTENT );
		assertEquals( "message/rfc822", mail.getType() );
		assertEquals( "It crashed", mail.getStringExtra( Intent.EXTRA_TEXT ) );
	}

	@Test
	public void accountsAreListedOrMissedWithDialog()
	{
		// The one account comes from Start.device; once it is removed the call returns an empty
		// array and posts a dialog, which the idle then shows.
		assertArrayEquals( new Object[] { "player@example.com" }, app.JavaCallback_GetAvailableAccounts() );
		shadowOf( AccountManager.get( app ) ).removeAllAccounts();
		assertEquals( 0, app.JavaCallback_GetAvailableAccounts().length );
		ShadowLooper.idleMainLooper();
		assertEquals( "No Google account is on this device.", shadowOf( ShadowAlertDialog.getLatestAlertDialog() ).getMessage().toString() );
	}

	@Test
	public void localValuesWorkOnFreshLaunch()
	{
		// The key is absent on a fresh launch until this test sets it.
		assertFalse( app.JavaCallback_HasAppLocalValue( "slot" ) );
		app.JavaCallback_SetAppLocalValue( "slot", "2" );
		assertTrue( app.JavaCallback_HasAppLocalValue( "slot" ) );
		assertEquals( "2", app.JavaCallback_GetAppLocalValue( "slot" ) );
	}
}
