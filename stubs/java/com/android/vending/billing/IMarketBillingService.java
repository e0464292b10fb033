package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stand-in for Google Play's in-app billing (version 2) interface (see README); the store is reached in-process only. */
public interface IMarketBillingService extends IInterface
{
	Bundle sendBillingRequest( Bundle request ) throws RemoteException;

	abstract class Stub extends Binder implements IMarketBillingService
	{
		private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

		public Stub()
		{
			attachInterface( this, DESCRIPTOR );
		}

		/** The local store object behind the binder, or null. */
		public static IMarketBillingService asInterface( IBinder binder )
		{
			// A non-local binder gives null, where AIDL would give a proxy.
			return binder == null ? null : (IMarketBillingService) binder.queryLocalInterface( DESCRIPTOR );
		}

		public IBinder asBinder()
		{
			return this;
		}
	}
}
