package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for the licensing library and Google Play's licence server (see README). The server
 * always refuses: each check answers dontAllow(NOT_LICENSED) on the main thread after the call
 * returns. No key passes it.
 */
public class LicenseChecker
{
	private final Handler handler;
	private boolean destroyed = false;

	public LicenseChecker( Context context, d policy, String encodedPublicKey )
	{
		handler = new Handler( context.getMainLooper() );
	}

	public void checkAccess( LicenseCheckerCallback callback )
	{
		a( callback, true );
	}

	/** A check; the stand-in server's answer does not depend on the flag. */
	public void a( final LicenseCheckerCallback callback, boolean flag )
	{
		handler.post( new Runnable()
		{
			public void run()
			{
				if( !destroyed )
				{
					callback.dontAllow( LicenseCheckerCallback.NOT_LICENSED );
				}
			}
		} );
	}

	public void onDestroy()
	{
		destroyed = true;
	}
}
