package com.Evrenia.Horn.Paid;

/** Rebuilds EGL and the game surface's window surface. */
public class ReinitEglTask implements Runnable
{
	private final UE3JavaApp app;

	public ReinitEglTask( UE3JavaApp app )
	{
		this.app = app;
	}

	public void run()
	{
		app.cleanupEGL( true );

		// A new window surface is made only if EGL comes back up.
		if( app.NativeCallback_InitEGLCallback() )
		{
			app.createEglSurface( app.gameSurfaceView.getHolder() );
		}
	}
}
