package com.Evrenia.Horn.Paid;

/** Sets the base volume that the next song change takes. */
public class SongBaseVolumeTask implements Runnable
{
	private final UE3JavaApp app;
	private final float volume;

	public SongBaseVolumeTask( UE3JavaApp app, float volume )
	{
		this.app = app;
		this.volume = volume;
	}

	public void run()
	{
		// The playing song keeps its volume; PlaySongTask copies this at the next start.
		app.targetSongBaseVolume = volume;
	}
}
