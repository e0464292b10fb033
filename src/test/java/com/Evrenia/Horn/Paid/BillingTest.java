/*
 * Robolectric tests that drive billing through the engine-facing JavaCallback methods and check
 * EngineShadow.log for the callbacks that reach the engine. Each test prepares the device with
 * Start.device and launches the activity. Outcomes are posted to a handler, so the main looper is
 * idled before each check.
 */
package com.Evrenia.Horn.Paid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.EngineShadow;
import standin.PlayStore;
import standin.Start;

import static org.junit.Assert.*;

@RunWith( RobolectricTestRunner.class )
public class BillingTest
{
	@Test
	public void purchasesAndRestoreReachTheEngine() throws Exception
	{
		Start.device( true, true, false );
		PlayStore store = new PlayStore();
		store.install( RuntimeEnvironment.getApplication() );
		UE3JavaApp app = Start.launch().get();
		assertTrue( app.JavaCallback_AndroidIAPIsBillingSupported() );

		app.JavaCallback_AndroidIAPRequestPurchase( "Sword" );
		// While a purchase is in flight, billing reads as unsupported; it reads as supported again
		// once the posted outcome clears the purchase.
		assertFalse( app.JavaCallback_AndroidIAPIsBillingSupported() );
		ShadowLooper.idleMainLooper();
		// An item not marked paid comes back canceled, named as the engine asked for it.
		assertTrue( EngineShadow.log.contains( "PurchaseCanceled(Sword)" ) );
		assertTrue( app.JavaCallback_AndroidIAPIsBillingSupported() );

		store.markPaid( "gem" );
		app.JavaCallback_AndroidIAPRequestPurchase( "Gem" );
		ShadowLooper.idleMainLooper();
		assertTrue( EngineShadow.log.contains( "PurchaseSucceeded(Gem)" ) );

		app.JavaCallback_AndroidIAPRestoreTransactions();
		ShadowLooper.idleMainLooper();
		// A restore reports the store's own item id, here lowercase, unlike the purchase callback.
		assertTrue( EngineShadow.log.contains( "PurchaseRestored(gem)" ) );
		assertTrue( app.JavaCallback_AndroidIAPIsBillingSupported() );
	}

	@Test
	public void withoutStoreBillingStaysUnsupported() throws Exception
	{
		Start.device( true, true, false );
		UE3JavaApp app = Start.launch().get();
		// With no store installed, the support check fails and iapInitialized stays false.
		assertFalse( app.iapInitialized );
		assertFalse( app.JavaCallback_AndroidIAPIsBillingSupported() );
	}

	@Test
	public void purchaseCompletedWhileStoppedWaitsForRestoreInformation() throws Exception
	{
		Start.device( true, true, false );
		PlayStore store = new PlayStore();
		store.install( RuntimeEnvironment.getApplication() );
		store.markPaid( "gem" );
		ActivityController<UE3JavaApp> controller = Start.launch();
		UE3JavaApp app = controller.get();
		// The test expects that once the activity stops, a purchase answer goes to the preferences
		// instead of the engine.
		controller.pause().stop();

		app.JavaCallback_AndroidIAPRequestPurchase( "Gem" );
		ShadowLooper.idleMainLooper();
		assertFalse( EngineShadow.log.contains( "PurchaseSucceeded(gem)" ) );
		assertEquals( 1, UE3JavaApp.prefs.getInt( "waitingPurchases", 0 ) );

		// Replaying waiting purchase 0 delivers it to the engine and brings the count back to
		// zero.
		app.JavaCallback_AndroidIAPRestoreTransactionInformation( 0 );
		ShadowLooper.idleMainLooper();
		assertTrue( EngineShadow.log.contains( "PurchaseSucceeded(gem)" ) );
		assertEquals( 0, UE3JavaApp.prefs.getInt( "waitingPurchases", 0 ) );
	}
}
