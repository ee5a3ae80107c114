/*
 * Shows alert dialogs over MainActivity. The guarded button variants use dialogSem and
 * _isDialogOpen so that at most one such dialog is open at a time; a call made while one is open
 * shows nothing and returns null. The flag is cleared when the dialog's onStop runs through
 * _onstop, and also on a button click in MessageBox_Button_ui. The plain MessageBox methods post
 * to the UI thread and show a dialog with no guard.
 */
package com.torrolio.jbgplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.concurrent.Semaphore;

public class MessageBoxManager
{
	private static final String LOG_TAG = "MessageBoxManager";

	/**
	 * Fair single-permit semaphore that makes checking and setting _isDialogOpen one step across
	 * threads.
	 */
	static final Semaphore dialogSem = new Semaphore(1, true);

	private static MessageBoxManager mInstance = null;

	private static boolean _isDialogOpen = false;

	/**
	 * AlertDialog that runs the given callback when it stops, before the base onStop.
	 */
	private static class CustomAlertDialog extends AlertDialog {

		protected OnStopCallback _callback;

		public CustomAlertDialog(Context context, OnStopCallback callback) {
			super(context);
			_callback = callback;
		}

		@Override
		protected void onStop() {
			if (null != _callback) {
				_callback.onStopCall();
			}
			super.onStop();
		}
	}

	protected interface OnStopCallback {
		public void onStopCall();
	}

	private static OnStopCallback _onstop = new OnStopCallback() {
		@Override
		public void onStopCall() {
			_isDialogOpen = false;
		}
	};

	public static MessageBoxManager getInstance()
	{
		// The constructor stores the first instance made, so every call after the first returns
		// that same object.
		return mInstance != null ? mInstance : new MessageBoxManager();
	}

	public MessageBoxManager()
	{
		if ( mInstance == null )
		{
			mInstance = this;
		}
	}

	private static AlertDialog MessageBoxImpl(String title, String message, OnStopCallback callback)
	{
		Context context = MainActivity.getContext();
		AlertDialog m = new CustomAlertDialog(context, callback);
		m.setTitle(title);
		m.setMessage(message);

		return m;
	}

	public static AlertDialog MessageBox_Buttons(String title, String message, String button1Text, String button2Text, DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2)
	{
		AlertDialog m = null;
		// The acquire ignores interrupts. The release sits in finally, so an exception while
		// building or showing the dialog does not leave the permit taken.
		dialogSem.acquireUninterruptibly();
		try {
			// When a guarded dialog is already open, nothing is shown and null is returned, so
			// callers must handle null.
			if ( !_isDialogOpen )
			{
				m = MessageBoxImpl(title, message, _onstop);
				m.setButton(AlertDialog.BUTTON_POSITIVE, button1Text, listener1);
				m.setButton(AlertDialog.BUTTON_NEGATIVE, button2Text, listener2);
				// Neither a touch outside nor the back key closes the dialog, so the user must
				// press one of the buttons.
				m.setCanceledOnTouchOutside(false);
				m.setCancelable(false);
				m.show();
				_isDialogOpen = true;
			}
		} finally {
			dialogSem.release();
		}
		return m;
	}

	public static AlertDialog MessageBox_Button_handler(String title, String message, String buttonText, DialogInterface.OnClickListener listener)
	{
		AlertDialog m = null;
		dialogSem.acquireUninterruptibly();
		try {
	        if ( !_isDialogOpen )
	        {
			    m = MessageBoxImpl(title, message, _onstop);
			    m.setButton(AlertDialog.BUTTON_NEUTRAL, buttonText, listener);
				m.setCanceledOnTouchOutside(false);
				m.setCancelable(false);
			    m.show();
				_isDialogOpen = true;
	        }
		} finally {
	        dialogSem.release();
		}
        return m;
	}

	public static void MessageBox_Button_ui(String title, String message, String buttonText)
	{
		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// Clears the flag on click as well as in onStop, so the next guarded dialog can
				// open.
				_isDialogOpen = false;
			}
		};
		MessageBox_Button_handler(title, message, buttonText, listener);
	}

	public static void MessageBox_Button(String title, String message, String buttonText)
	{
		Activity activity = MainActivity.getContext();

		Runnable messageBoxRun = new Runnable()
		{
			public void run()
			{
				MessageBox_Button_ui(title, message, buttonText);
			}
		};
		// The dialog is built on the UI thread, and none is returned to the caller.
		activity.runOnUiThread(messageBoxRun);
	}


	public static void MessageBox(String title, String message, boolean buttonOK)
	{
		Activity activity = MainActivity.getContext();

		Runnable messageBoxRun = new Runnable()
		{
			public void run()
			{
				// This path skips the semaphore and open flag, so it can show over a button
				// dialog; its onStop leaves the flag alone.
				AlertDialog m = MessageBoxImpl(title, message, null);
				if (buttonOK)
				{
					m.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener()
					{
						// The listener is empty, and the button still dismisses the dialog.
						public void onClick(DialogInterface dialog, int id) {}
					});
				}
				m.show();
			}
		};
		activity.runOnUiThread(messageBoxRun);
	}

	public void MessageBox(String title, String message, String button, Boolean finish)
	{
		final Activity activity = MainActivity.getContext();

		Runnable messageBoxRun = new Runnable()
		{
			public void run()
			{
				AlertDialog m = MessageBoxImpl(title, message, null);
				if (button != null)
				{
					m.setButton(AlertDialog.BUTTON_NEUTRAL, button, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							// When finish is true, pressing the button also finishes the activity.
							if (finish)
							{
								activity.finish();
							}
						}
					});
				}
				m.show();
			}
		};
		activity.runOnUiThread(messageBoxRun);
	}
	
	public void MessageBox(String title, String message, String button)
	{
		// Shorthand for the four-argument form that never finishes the activity.
		MessageBox(title, message, button, false);
	}
}
