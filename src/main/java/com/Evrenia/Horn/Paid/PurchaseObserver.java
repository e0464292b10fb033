/*
 * onResponse is called from ResponseHandler and sorts a store answer by request name and code.
 * Support checks only set iapInitialized. Purchase and other outcomes are posted to the handler,
 * so the engine callbacks and clearPurchaseInProgress run on the handler's thread.
 * postPurchaseStateChange maps a PurchaseState to the succeeded, canceled or failed callback.
 */
package com.Evrenia.Horn.Paid;

import android.os.Handler;

/**
 * Tells the engine how billing requests end. A request's outcome names the product as the engine
 * gave it; each outcome ends the request.
 */
public class PurchaseObserver
{
	private final UE3JavaApp app;
	private final Handler handler;

	public PurchaseObserver( UE3JavaApp app, Handler handler )
	{
		this.app = app;
		this.handler = handler;
	}

	void onResponse( String request, final int responseCode, final String[] itemIds )
	{
		if( BillingService.CHECK_BILLING_SUPPORTED.equals( request ) )
		{
			// Any code but RESULT_OK, such as RESULT_BILLING_UNAVAILABLE when the store cannot be
			// bound, leaves billing marked unsupported.
			app.iapInitialized = responseCode == BillingService.RESULT_OK;
		}
		else if( BillingService.REQUEST_PURCHASE.equals( request ) && responseCode == BillingService.RESULT_OK )
		{
			postPurchaseStateChange( PurchaseState.PURCHASED, app.purchaseProductId, System.currentTimeMillis() );
		}
		else if( BillingService.REQUEST_PURCHASE.equals( request ) && responseCode == BillingService.RESULT_USER_CANCELED )
		{
			postPurchaseStateChange( PurchaseState.CANCELED, app.purchaseProductId, 0 );
		}
		else
		{
			// This covers restores and failed purchases. Any non-OK code reports a failure for the
			// current product with the code as text, so 6 gives "6". An OK restore reports each
			// returned item id, and none when itemIds is null.
			handler.post( new Runnable()
			{
				public void run()
				{
					if( responseCode != BillingService.RESULT_OK )
					{
						app.NativeCallback_AndroidIAPPurchaseFailed( app.purchaseProductId, Integer.toString( responseCode ) );
					}
					else if( itemIds != null )
					{
						for( String itemId : itemIds )
						{
							app.NativeCallback_AndroidIAPPurchaseRestored( itemId );
						}
					}

					UE3JavaApp.clearPurchaseInProgress( app );
				}
			} );
		}
	}

	public void postPurchaseStateChange( final PurchaseState state, final String productId, long purchaseTime )
	{
		handler.post( new Runnable()
		{
			public void run()
			{
				if( state == PurchaseState.PURCHASED )
				{
					app.NativeCallback_AndroidIAPPurchaseSucceeded( productId );
				}
				else if( state == PurchaseState.CANCELED )
				{
					app.NativeCallback_AndroidIAPPurchaseCanceled( productId );
				}
				else
				{
					// REFUNDED lands here and is reported as a failure with the reason "REFUNDED".
					app.NativeCallback_AndroidIAPPurchaseFailed( productId, state.name() );
				}

				UE3JavaApp.clearPurchaseInProgress( app );
			}
		} );
	}
}
