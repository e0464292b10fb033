package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/** Stand-in for the downloader library's helpers (see README): expansion file names and the download screen's texts. */
public class Helpers
{
	private static final int[] STATE_TEXTS = {
		R.string.state_unknown,
		R.string.state_idle,
		R.string.state_fetching_url,
		R.string.state_connecting,
		R.string.state_downloading,
		R.string.state_completed,
		R.string.state_paused_network_unavailable,
		R.string.state_paused_by_request,
		R.string.state_paused_wifi_disabled_need_cellular,
		R.string.state_paused_need_cellular,
		R.string.state_paused_wifi_disabled,
		R.string.state_paused_need_wifi,
		R.string.state_paused_roaming,
		R.string.state_paused_network_setup_failure,
		R.string.state_paused_sdcard_unavailable,
		R.string.state_failed_unlicensed,
		R.string.state_failed_fetching_url,
		R.string.state_failed_sdcard_full,
		R.string.state_failed_cancelled,
		R.string.state_failed
	};

	/** main.<version>.<package>.obb, or patch. for a patch file. */
	public static String getExpansionAPKFileName( Context context, boolean isMain, int version )
	{
		return (isMain ? "main." : "patch.") + version + "." + context.getPackageName() + ".obb";
	}

	/** Whether the named expansion file is in <external storage>/Android/obb/<package>/. */
	public static boolean b( Context context, String fileName )
	{
		File obbDir = new File( Environment.getExternalStorageDirectory(), "Android/obb/" + context.getPackageName() );
		return new File( obbDir, fileName ).isFile();
	}

	/** A speed in bytes per second as KB/s. */
	public static String a( float bytesPerSecond )
	{
		return String.format( Locale.US, "%.2f", bytesPerSecond / 1024 );
	}

	/** A time in ms as h:mm:ss, or m:ss under an hour. */
	public static String a( long ms )
	{
		long seconds = ms / 1000;

		if( seconds >= 3600 )
		{
			return String.format( Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60 );
		}

		return String.format( Locale.US, "%d:%02d", seconds / 60, seconds % 60 );
	}

	/** "done MB / total MB". */
	public static String a( long done, long total )
	{
		return String.format( Locale.US, "%.2f MB / %.2f MB", done / 1048576f, total / 1048576f );
	}

	public static int getDownloaderStringResourceIDFromState( int state )
	{
		return STATE_TEXTS[state >= 1 && state < STATE_TEXTS.length ? state : 0];
	}
}
