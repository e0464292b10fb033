package com.Evrenia.Horn.Paid;

/** Sets the fade length and class volume that the next song change takes. */
public class SongFadeTask implements Runnable
{
	private final UE3JavaApp app;
	private final float fadeLength;
	private final float fadeVolume;

	public SongFadeTask( UE3JavaApp app, float fadeLength, float fadeVolume )
	{
		this.app = app;
		this.fadeLength = fadeLength;
		this.fadeVolume = fadeVolume;
	}

	public void run()
	{
		// Read by PlaySongTask when a song starts; a song already playing is unaffected.
		app.targetFadeLength = fadeLength;
		app.targetSongClassVolumeMax = fadeVolume;
	}
}
