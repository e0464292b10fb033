package com.Evrenia.Horn.Paid;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/** Downloads the game's expansion file; the licence check uses the publisher's key and salt. */
public class HornDownloaderService extends DownloaderService
{
	// The publisher's Base64 licence key is not part of this project. This placeholder is no key:
	// nothing passes the licence check with it.
	private static final String LICENSE_KEY = "PUBLISHER_LICENSE_KEY_PLACEHOLDER";
	/**
	 * The downloader library reads this salt and the key through the overrides below.
	 */
	private static final byte[] SALT = { 12, -7, 45, 3, -88, 19, 60, -2, 91, -33, 8, 72, -15, 27, -64, 5, 38, -101, 14, 66 };

	/**
	 * Static access to the same key that getPublicKey returns.
	 */
	public static String getLicenseKey()
	{
		return LICENSE_KEY;
	}

	@Override
	public String getPublicKey()
	{
		return LICENSE_KEY;
	}

	@Override
	public byte[] getSALT()
	{
		return SALT;
	}
}
