/*
 * Each click starts the Wi-Fi settings activity through a plain intent and leaves the current
 * screen as it is.
 */
package com.Evrenia.Horn.Paid;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/** Opens the system's Wi-Fi settings. */
public class WifiSettingsClickListener implements View.OnClickListener
{
	private final UE3JavaApp app;

	public WifiSettingsClickListener( UE3JavaApp app )
	{
		this.app = app;
	}

	public void onClick( View view )
	{
		app.startActivity( new Intent( Settings.ACTION_WIFI_SETTINGS ) );
	}
}
