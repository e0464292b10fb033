package com.google.android.vending.expansion.downloader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

/**
 * Stand-in for the downloader library's client marshaller (see README): binds a screen to the
 * download service and turns the service's state messages into IDownloaderClient calls. The
 * stand-in service downloads nothing, so it sends no progress.
 */
public class DownloaderClientMarshaller
{
	public static final int MSG_STATE_CHANGED = 10;

	public static IStub CreateStub( final IDownloaderClient client, final Class<?> serviceClass )
	{
		return new Stub( client, serviceClass );
	}

	private static class Stub extends Handler implements IStub, ServiceConnection
	{
		private final IDownloaderClient client;
		private final Class<?> serviceClass;
		private final Messenger messenger = new Messenger( this );
		private boolean bound = false;

		Stub( IDownloaderClient client, Class<?> serviceClass )
		{
			this.client = client;
			this.serviceClass = serviceClass;
		}

		@Override
		public void handleMessage( Message msg )
		{
			if( msg.what == MSG_STATE_CHANGED )
			{
				client.onDownloadStateChanged( msg.arg1 );
			}
		}

		public void a( Context context )
		{
			bound = context.bindService( new Intent( context, serviceClass ), this, Context.BIND_AUTO_CREATE );
		}

		public void b( Context context )
		{
			if( bound )
			{
				context.unbindService( this );
				bound = false;
			}
		}

		public Messenger getMessenger()
		{
			return messenger;
		}

		public void onServiceConnected( ComponentName name, IBinder service )
		{
			if( service != null )
			{
				client.onServiceConnected( new Messenger( service ) );
			}
		}

		public void onServiceDisconnected( ComponentName name )
		{
		}
	}
}
