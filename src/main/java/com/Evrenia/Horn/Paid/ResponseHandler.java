package com.Evrenia.Horn.Paid;

import android.content.SharedPreferences;

/**
 * Hands the store's answers to the registered PurchaseObserver. A completed purchase that arrives
 * while none is registered waits in the preferences for processWaitingPurchases.
 */
public class ResponseHandler
{
	/**
	 * Guarded by the class lock, like every method here.
	 */
	private static PurchaseObserver observer = null;

	/** A null observer means none. */
	public static synchronized void register( PurchaseObserver purchaseObserver )
	{
		observer = purchaseObserver;
	}

	public static synchronized void unregister()
	{
		observer = null;
	}

	static synchronized void responseReceived( String request, String productId, int responseCode, String[] itemIds )
	{
		if( observer != null )
		{
			// Called while holding the lock; the observer posts its work to its handler.
			observer.onResponse( request, responseCode, itemIds );
		}
		else if( BillingService.REQUEST_PURCHASE.equals( request ) && responseCode == BillingService.RESULT_OK )
		{
			// Slots count from 0: with 2 waiting, this writes waitingProductID2 and makes the
			// count 3.
			int waitingPurchases = UE3JavaApp.prefs.getInt( "waitingPurchases", 0 );
			SharedPreferences.Editor edit = UE3JavaApp.prefs.edit();
			edit.putString( "waitingProductID" + waitingPurchases, productId );
			edit.putLong( "waitingPurchaseTime" + waitingPurchases, System.currentTimeMillis() );
			edit.putInt( "waitingPurchases", waitingPurchases + 1 );
			// commit writes synchronously, so the purchase is saved before this returns.
			edit.commit();
		}
	}
}
