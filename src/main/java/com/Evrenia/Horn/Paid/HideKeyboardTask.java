/*
 * Run on the UI thread to end text entry: the field is set to GONE, and the soft keyboard is
 * dismissed through the field's window token unless donotHide is set. keyboardShown is cleared
 * even when no field was ever created.
 */
package com.Evrenia.Horn.Paid;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Hides the text field, and the soft keyboard unless donotHide. */
public class HideKeyboardTask implements Runnable
{
	private final UE3JavaApp app;
	private final boolean donotHide;

	public HideKeyboardTask( UE3JavaApp app, boolean donotHide )
	{
		this.app = app;
		this.donotHide = donotHide;
	}

	public void run()
	{
		if( app.inputField != null )
		{
			app.inputField.setVisibility( View.GONE );

			if( !donotHide )
			{
				InputMethodManager imm = (InputMethodManager) app.getSystemService( Context.INPUT_METHOD_SERVICE );
				imm.hideSoftInputFromWindow( app.inputField.getWindowToken(), 0 );
			}
		}

		app.keyboardShown = false;
	}
}
