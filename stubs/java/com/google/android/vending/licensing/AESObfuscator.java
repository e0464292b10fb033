package com.google.android.vending.licensing;

/** Stand-in for the licensing library's obfuscator of cached answers (see README); the stand-in server's answers are never cached, so it keeps nothing. */
public class AESObfuscator
{
	public AESObfuscator( byte[] salt, String applicationId, String deviceId )
	{
	}
}
