package com.google.android.vending.expansion.downloader;

/** Stand-in for the downloader library's progress report (see README). Sizes in bytes, mTimeRemaining in ms, mCurrentSpeed in bytes per second. */
public class DownloadProgressInfo
{
	public long mOverallTotal;
	public long mOverallProgress;
	public long mTimeRemaining;
	public float mCurrentSpeed;
}
