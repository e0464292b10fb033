package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

/** Stand-in for the downloader library's client connection (see README): a connects, b disconnects. */
public interface IStub
{
	void a( Context context );

	void b( Context context );

	Messenger getMessenger();
}
