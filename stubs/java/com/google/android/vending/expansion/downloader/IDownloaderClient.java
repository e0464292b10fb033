package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/** Stand-in for the downloader library's client side (see README): what the download service tells its screen. */
public interface IDownloaderClient
{
	int STATE_CONNECTING = 3;
	int STATE_PAUSED_BY_REQUEST = 7;
	int STATE_FAILED_UNLICENSED = 15;
	int STATE_FAILED_FETCHING_URL = 16;
	int STATE_FAILED = 19;

	void onServiceConnected( Messenger m );

	void onDownloadStateChanged( int newState );

	void onDownloadProgress( DownloadProgressInfo progress );
}
