package com.Evrenia.Horn.Paid;

import com.google.android.vending.licensing.LicenseCheckerCallback;

/** The splash's licence answer: licensed lets the splash finish; anything else shows the not-licensed dialog. */
public class SplashLicenseCheckCallback implements LicenseCheckerCallback
{
	private final UE3JavaApp app;

	public SplashLicenseCheckCallback( UE3JavaApp app )
	{
		this.app = app;
	}

	public void allow( int reason )
	{
		// Refusals never call setFadeComplete, so the splash does not finish without a licence.
		UE3JavaApp.setFadeComplete( app );
	}

	public void dontAllow( int reason )
	{
		LicenseCheckCallback.showNotLicensed( app );
	}

	public void applicationError( int errorCode )
	{
		LicenseCheckCallback.showNotLicensed( app );
	}
}
