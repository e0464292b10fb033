/*
 * Builds the overlay on first use and reuses it after that. A full-screen LinearLayout holding one
 * EditText is added over the content once, and later runs only move and reset the field. Each run
 * places the field by pixel margins and size, clears it, focuses it and forces the keyboard up.
 * keyboardShown is set for HideKeyboardTask to clear.
 */
package com.Evrenia.Horn.Paid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

/** Shows a one-line text field over the game, with the title as its hint, and opens the soft keyboard. */
public class ShowKeyboardTask implements Runnable
{
	private final UE3JavaApp app;
	private final Context context;
	private final int height;
	private final int top;
	private final String title;
	private final int left;
	private final int width;

	public ShowKeyboardTask( UE3JavaApp app, Context context, int height, int top, String title, int left, int width )
	{
		this.app = app;
		this.context = context;
		this.height = height;
		this.top = top;
		this.title = title;
		this.left = left;
		this.width = width;
	}

	public void run()
	{
		// keyboardLayout and inputField are created together, so a non-null layout means the field
		// exists too.
		if( app.keyboardLayout == null )
		{
			app.keyboardLayout = new LinearLayout( context );
			app.inputField = new EditText( context );
			app.inputField.setSingleLine( true );
			app.keyboardLayout.addView( app.inputField );
			app.addContentView( app.keyboardLayout, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT ) );
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( width, height );
		params.leftMargin = left;
		params.topMargin = top;
		app.inputField.setLayoutParams( params );
		// The old text is cleared so that the hint shows each time the field opens.
		app.inputField.setText( "" );
		app.inputField.setHint( title );
		app.inputField.setVisibility( View.VISIBLE );
		app.inputField.requestFocus();

		InputMethodManager imm = (InputMethodManager) context.getSystemService( Context.INPUT_METHOD_SERVICE );
		imm.showSoftInput( app.inputField, InputMethodManager.SHOW_FORCED );
		app.keyboardShown = true;
	}
}
