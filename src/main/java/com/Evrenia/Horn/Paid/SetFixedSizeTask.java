package com.Evrenia.Horn.Paid;

/** Applies the surface scale to the game surface's buffer. */
public class SetFixedSizeTask implements Runnable
{
	private final UE3JavaApp app;

	public SetFixedSizeTask( UE3JavaApp app )
	{
		this.app = app;
	}

	public void run()
	{
		// A Runnable so the resize can be posted rather than called in place.
		app.fixSurfaceSize();
	}
}
