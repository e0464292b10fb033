package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/** Stand-in for the downloader library's service marshaller (see README): sends each IDownloaderService call to the service as a message. */
public class DownloaderServiceMarshaller
{
	public static final int MSG_REQUEST_PAUSE = 1;
	public static final int MSG_REQUEST_CONTINUE = 2;
	public static final int MSG_SET_FLAGS = 3;
	public static final int MSG_CLIENT_UPDATED = 4;

	public static IDownloaderService CreateProxy( final Messenger service )
	{
		return new IDownloaderService()
		{
			private void send( int what, int arg, Messenger replyTo )
			{
				Message msg = Message.obtain( null, what, arg, 0 );
				msg.replyTo = replyTo;

				try
				{
					service.send( msg );
				}
				catch( RemoteException e )
				{
					e.printStackTrace();
				}
			}

			public void requestPauseDownload()
			{
				send( MSG_REQUEST_PAUSE, 0, null );
			}

			public void requestContinueDownload()
			{
				send( MSG_REQUEST_CONTINUE, 0, null );
			}

			public void setDownloadFlags( int flags )
			{
				send( MSG_SET_FLAGS, flags, null );
			}

			public void onClientUpdated( Messenger clientMessenger )
			{
				send( MSG_CLIENT_UPDATED, 0, clientMessenger );
			}
		};
	}
}
