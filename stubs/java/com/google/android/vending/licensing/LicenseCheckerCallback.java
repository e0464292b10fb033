package com.google.android.vending.licensing;

/** Stand-in for the licensing library's callback (see README), with the reason codes it is given. */
public interface LicenseCheckerCallback
{
	int LICENSED = 0x0100;
	int NOT_LICENSED = 0x0231;
	int RETRY = 0x0123;

	void allow( int reason );

	void dontAllow( int reason );

	void applicationError( int errorCode );
}
