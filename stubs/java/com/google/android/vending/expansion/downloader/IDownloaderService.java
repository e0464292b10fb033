package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/** Stand-in for the downloader library's service side (see README): what a screen asks of the download service. */
public interface IDownloaderService
{
	int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

	void requestPauseDownload();

	void requestContinueDownload();

	void setDownloadFlags( int flags );

	void onClientUpdated( Messenger clientMessenger );
}
