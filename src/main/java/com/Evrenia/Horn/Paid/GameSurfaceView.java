package com.Evrenia.Horn.Paid;

import android.content.Context;
import android.view.SurfaceView;

/** The surface the engine renders into. */
public class GameSurfaceView extends SurfaceView
{
	public GameSurfaceView( UE3JavaApp app, Context context )
	{
		super( context );
		// Focusable so that key events can reach the surface.
		setFocusable( true );
	}
}
