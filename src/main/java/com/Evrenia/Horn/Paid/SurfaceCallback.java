package com.Evrenia.Horn.Paid;

import android.content.Context;
import android.view.SurfaceHolder;

/**
 * Follows the game surface: its first size change starts the engine and sets up EGL; later
 * surfaces reuse the EGL context.
 */
public class SurfaceCallback implements SurfaceHolder.Callback
{
	private final UE3JavaApp app;
	/**
	 * Set on the first surfaceChanged and never cleared, so the start happens once per callback
	 * object.
	 */
	private boolean started = false;

	public SurfaceCallback( UE3JavaApp app, Context context )
	{
		this.app = app;
	}

	public void surfaceCreated( SurfaceHolder holder )
	{
		// With no EGL context yet, the surface waits for surfaceChanged.
		if( app.eglContext != null )
		{
			app.createEglSurface( holder );
		}
	}

	public void surfaceChanged( SurfaceHolder holder, int format, int width, int height )
	{
		// The size is recorded on every change, before the first start reads it.
		app.initWidth = width;
		app.initHeight = height;

		if( !started )
		{
			started = true;
			app.checkStorageAndInit();

			if( app.NativeCallback_InitEGLCallback() )
			{
				app.createEglSurface( holder );
			}
		}
	}

	public void surfaceDestroyed( SurfaceHolder holder )
	{
		app.cleanupEGL( false );
	}
}
