package com.Evrenia.Horn.Paid;

/** Sets the song's class volume, applied at once unless a fade is under way. */
public class SongSoundClassVolumeTask implements Runnable
{
	private final UE3JavaApp app;
	private final float volume;

	public SongSoundClassVolumeTask( UE3JavaApp app, float volume )
	{
		this.app = app;
		this.volume = volume;
	}

	public void run()
	{
		app.songClassVolume = volume;

		// During a fade the value is only stored. Applied, base 0.8 and class 0.5 give 0.4.
		if( app.fadeRemaining == 0.0f )
		{
			UE3JavaApp.applySongVolume( app, app.songBaseVolume * volume );
		}
	}
}
