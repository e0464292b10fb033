/*
 * When run, it shows a non-cancelable alert whose only way out is the positive button. The task is
 * its own click listener, so that button shuts the app down through JavaCallback_ShutDownApp.
 */
package com.Evrenia.Horn.Paid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** A dialog with a title, a message and one button that ends the app. */
public class CloseDialogTask implements Runnable, DialogInterface.OnClickListener
{
	private final UE3JavaApp app;
	private final Context context;
	private final String msg;
	private final String title;
	private final String yesText;

	public CloseDialogTask( UE3JavaApp app, Context context, String msg, String title, String yesText )
	{
		this.app = app;
		this.context = context;
		this.msg = msg;
		this.title = title;
		this.yesText = yesText;
	}

	public void run()
	{
		new AlertDialog.Builder( context )
			.setTitle( title )
			.setMessage( msg )
			.setCancelable( false )
			.setPositiveButton( yesText, this )
			.show();
	}

	public void onClick( DialogInterface dialog, int which )
	{
		// which is not checked, since the dialog has only the positive button.
		app.JavaCallback_ShutDownApp();
	}
}
