/*
 * Passes the volume straight to applySongVolume, without the base-volume scaling that
 * SongSoundClassVolumeTask applies.
 */
package com.Evrenia.Horn.Paid;

/** Sets the playing song's volume now. */
public class UpdateMusicVolumeTask implements Runnable
{
	private final UE3JavaApp app;
	private final float volume;

	public UpdateMusicVolumeTask( UE3JavaApp app, float volume )
	{
		this.app = app;
		this.volume = volume;
	}

	public void run()
	{
		UE3JavaApp.applySongVolume( app, volume );
	}
}
