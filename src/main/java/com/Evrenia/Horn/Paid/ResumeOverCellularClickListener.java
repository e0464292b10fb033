/*
 * Sets the cellular flag on the downloader before asking it to continue, so the resumed download
 * may use mobile data, then hides the cellular approval view.
 */
package com.Evrenia.Horn.Paid;

import android.view.View;

import com.google.android.vending.expansion.downloader.IDownloaderService;

/** Lets the download go on over cellular. */
public class ResumeOverCellularClickListener implements View.OnClickListener
{
	private final UE3JavaApp app;

	public ResumeOverCellularClickListener( UE3JavaApp app )
	{
		this.app = app;
	}

	public void onClick( View view )
	{
		app.downloaderService.setDownloadFlags( IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR );
		app.downloaderService.requestContinueDownload();
		app.cellularApprovalView.setVisibility( View.GONE );
	}
}
