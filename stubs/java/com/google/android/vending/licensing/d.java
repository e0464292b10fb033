package com.google.android.vending.licensing;

import android.content.Context;

/** Stand-in for the licensing library's policy (see README); the stand-in server's answers are never cached, so it keeps nothing. */
public class d
{
	public d( Context context, AESObfuscator obfuscator )
	{
	}
}
