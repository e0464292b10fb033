package com.Evrenia.Horn.Paid;

/** Runs UE3JavaApp.startup once onCreate has returned. */
public class StartupTask implements Runnable
{
	private final UE3JavaApp app;

	public StartupTask( UE3JavaApp app )
	{
		this.app = app;
	}

	/**
	 * Holds no state; posting it twice runs startup twice.
	 */
	public void run()
	{
		app.startup();
	}
}
