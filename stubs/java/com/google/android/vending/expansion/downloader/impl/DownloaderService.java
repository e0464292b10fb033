package com.google.android.vending.expansion.downloader.impl;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.d;

import java.util.ArrayList;

/**
 * Stand-in for the downloader library's service and Google Play's download server (see README).
 * Before it may fetch, the licence check must pass with the app's key; the stand-in licence
 * server refuses, so clients hear STATE_FAILED_UNLICENSED. It downloads nothing.
 */
public abstract class DownloaderService extends Service implements IDownloaderService, LicenseCheckerCallback
{
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int DOWNLOAD_REQUIRED = 2;

	private final ArrayList<Messenger> clients = new ArrayList<Messenger>();
	private int state = IDownloaderClient.STATE_CONNECTING;
	private int flags = 0;

	private final Messenger messenger = new Messenger( new Handler()
	{
		@Override
		public void handleMessage( Message msg )
		{
			switch( msg.what )
			{
				case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE:
					requestPauseDownload();
					break;
				case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE:
					requestContinueDownload();
					break;
				case DownloaderServiceMarshaller.MSG_SET_FLAGS:
					setDownloadFlags( msg.arg1 );
					break;
				case DownloaderServiceMarshaller.MSG_CLIENT_UPDATED:
					onClientUpdated( msg.replyTo );
					break;
			}
		}
	} );

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	/** Starts serviceClass unless the main expansion file for the app's versionCode is in place. */
	public static int startDownloadServiceIfRequired( Context context, PendingIntent notificationClient, Class<?> serviceClass ) throws PackageManager.NameNotFoundException
	{
		int version = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 ).versionCode;

		if( Helpers.b( context, Helpers.getExpansionAPKFileName( context, true, version ) ) )
		{
			return NO_DOWNLOAD_REQUIRED;
		}

		Intent intent = new Intent( context, serviceClass );
		intent.putExtra( "notificationClient", notificationClient );
		context.startService( intent );
		return DOWNLOAD_REQUIRED;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		checkLicense();
	}

	@Override
	public IBinder onBind( Intent intent )
	{
		return messenger.getBinder();
	}

	private void checkLicense()
	{
		String deviceId = Settings.Secure.getString( getContentResolver(), Settings.Secure.ANDROID_ID );
		d policy = new d( this, new AESObfuscator( getSALT(), getPackageName(), deviceId ) );
		new LicenseChecker( this, policy, getPublicKey() ).checkAccess( this );
	}

	private void setState( int newState )
	{
		state = newState;

		for( Messenger client : clients )
		{
			try
			{
				client.send( Message.obtain( null, DownloaderClientMarshaller.MSG_STATE_CHANGED, state, 0 ) );
			}
			catch( RemoteException e )
			{
				e.printStackTrace();
			}
		}
	}

	/** Licensed: the file list would come from Play's download server, which this stand-in does not have. */
	public void allow( int reason )
	{
		setState( IDownloaderClient.STATE_FAILED_FETCHING_URL );
	}

	public void dontAllow( int reason )
	{
		setState( IDownloaderClient.STATE_FAILED_UNLICENSED );
	}

	public void applicationError( int errorCode )
	{
		setState( IDownloaderClient.STATE_FAILED );
	}

	public void onClientUpdated( Messenger clientMessenger )
	{
		clients.add( clientMessenger );
		setState( state );
	}

	public void requestPauseDownload()
	{
		setState( IDownloaderClient.STATE_PAUSED_BY_REQUEST );
	}

	public void requestContinueDownload()
	{
		checkLicense();
	}

	public void setDownloadFlags( int flags )
	{
		this.flags = flags;
	}
}
