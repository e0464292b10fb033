/*
 * Requests are built as bundles and sent straight away when a binder is held; otherwise they are
 * queued while a single bind is under way, and onServiceConnected drains the queue in order. Each
 * request that is run or failed leads to one ResponseHandler.responseReceived call. That call is
 * made on the caller's thread or inside the connection callback.
 */
package com.Evrenia.Horn.Paid;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;

import java.util.LinkedList;

/**
 * Talks to the store's billing service (in-app billing version 2): each request binds to the
 * store if needed and is sent once connected. No store, or no binder, counts as billing
 * unavailable. Answers go to ResponseHandler.
 */
public class BillingService extends Service implements ServiceConnection
{
	/**
	 * These are the values of the BILLING_REQUEST key; ResponseHandler and PurchaseObserver
	 * compare against them to route answers.
	 */
	static final String CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
	static final String REQUEST_PURCHASE = "REQUEST_PURCHASE";
	static final String RESTORE_TRANSACTIONS = "RESTORE_TRANSACTIONS";
	/**
	 * These are the RESPONSE_CODE values this code produces or tests for; RESULT_ERROR is also the
	 * default when a response has no code.
	 */
	static final int RESULT_OK = 0;
	static final int RESULT_USER_CANCELED = 1;
	static final int RESULT_BILLING_UNAVAILABLE = 3;
	static final int RESULT_ERROR = 6;

	private IMarketBillingService service = null;
	/**
	 * Requests made before a binder arrives, oldest first; a non-empty queue means a bind has been
	 * started.
	 */
	private final LinkedList<Bundle> pendingRequests = new LinkedList<Bundle>();

	/**
	 * Must run before any request, since makeRequest's getPackageName and send's bindService both
	 * go through the attached base context.
	 */
	public void setContext( Context context )
	{
		attachBaseContext( context );
	}

	@Override
	public IBinder onBind( Intent intent )
	{
		return null;
	}

	public void checkBillingSupported()
	{
		send( makeRequest( CHECK_BILLING_SUPPORTED ) );
	}

	public void requestPurchase( String productId )
	{
		Bundle request = makeRequest( REQUEST_PURCHASE );
		request.putString( "ITEM_ID", productId );
		send( request );
	}

	public void restoreTransactions()
	{
		send( makeRequest( RESTORE_TRANSACTIONS ) );
	}

	/**
	 * unbindService throws IllegalArgumentException when nothing is bound; clearing the binder
	 * makes the next request bind again.
	 */
	public void unbind()
	{
		try
		{
			unbindService( this );
		}
		catch( IllegalArgumentException e )
		{
			// Never bound.
		}

		service = null;
	}

	private Bundle makeRequest( String method )
	{
		Bundle request = new Bundle();
		request.putString( "BILLING_REQUEST", method );
		request.putInt( "API_VERSION", 2 );
		request.putString( "PACKAGE_NAME", getPackageName() );
		return request;
	}

	private void send( Bundle request )
	{
		if( service != null )
		{
			run( request );
			return;
		}

		pendingRequests.add( request );

		// Only the first waiting request binds; the others wait for the same connection.
		if( pendingRequests.size() == 1 )
		{
			Intent intent = new Intent( "com.android.vending.billing.MarketBillingService.BIND" );
			intent.setPackage( "com.android.vending" );

			// When the bind cannot start, the queue, which holds only this request, fails at once
			// with RESULT_BILLING_UNAVAILABLE.
			if( !bindService( intent, this, Context.BIND_AUTO_CREATE ) )
			{
				failPendingRequests();
			}
		}
	}

	private void run( Bundle request )
	{
		Bundle response;

		try
		{
			response = service.sendBillingRequest( request );
		}
		catch( RemoteException e )
		{
			response = new Bundle();
			response.putInt( "RESPONSE_CODE", RESULT_ERROR );
		}

		// ITEM_ID is null except for purchases, and a response without RESPONSE_CODE counts as
		// RESULT_ERROR.
		ResponseHandler.responseReceived( request.getString( "BILLING_REQUEST" ), request.getString( "ITEM_ID" ),
				response.getInt( "RESPONSE_CODE", RESULT_ERROR ), response.getStringArray( "ITEM_IDS" ) );
	}

	private void failPendingRequests()
	{
		while( !pendingRequests.isEmpty() )
		{
			Bundle request = pendingRequests.removeFirst();
			ResponseHandler.responseReceived( request.getString( "BILLING_REQUEST" ), request.getString( "ITEM_ID" ), RESULT_BILLING_UNAVAILABLE, null );
		}
	}

	public void onServiceConnected( ComponentName name, IBinder binder )
	{
		// asInterface yields null for a null binder, and then every waiting request fails.
		service = IMarketBillingService.Stub.asInterface( binder );

		if( service == null )
		{
			failPendingRequests();
			return;
		}

		while( !pendingRequests.isEmpty() )
		{
			run( pendingRequests.removeFirst() );
		}
	}

	public void onServiceDisconnected( ComponentName name )
	{
		// With the binder gone, the next send queues and binds again.
		service = null;
	}
}
