/*
 * Runs background work in the RunnableX two-step pattern and shows simple dialogs and toasts. Both
 * task runners run x.run() on a new thread and log and swallow its exceptions. They then always
 * call runOnUI() and runOnUI(getObjects()), in that order, on the UI thread.
 */
package com.solrorel.nikita.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

public class Messagebox {

	/** Shows a progress dialog while x.run() works in the background, then runs x on the UI thread. */
	public static void showProsesBar(final Activity activity, final RunnableX x) {
		// The dialog is indeterminate and cannot be cancelled, so the user waits until the work
		// ends.
		final ProgressDialog dialog = ProgressDialog.show(activity, "", "Mohon tunggu...", true, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				runSafe(x);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						x.runOnUI();
						x.runOnUI(x.getObjects());
					}
				});
			}
		}).start();
	}

	/** As showProsesBar, without a dialog: the caller shows its own progress. */
	public static void newTask(final RunnableX x) {
		// Posting to the main looper lets this run without an Activity.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				runSafe(x);
				handler.post(new Runnable() {
					@Override
					public void run() {
						x.runOnUI();
						x.runOnUI(x.getObjects());
					}
				});
			}
		}).start();
	}

	/**
	 * Exceptions are logged, not rethrown, so the UI step still runs and must cope with a result
	 * that was never set.
	 */
	private static void runSafe(RunnableX x) {
		try {
			x.run();
		} catch (Exception e) {
			Log.e("Messagebox", "run", e);
		}
	}

	/** A dialog with up to two buttons; a button whose text is empty is left out. */
	public static void showDialog(Context context, String title, String message, String positive, String negative, DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		// A null or "" text leaves the button out; a null listener just closes the dialog when the
		// button is tapped.
		if (positive != null && !positive.equals("")) {
			builder.setPositiveButton(positive, onPositive);
		}
		if (negative != null && !negative.equals("")) {
			builder.setNegativeButton(negative, onNegative);
		}
		builder.show();
	}

	public static void showInfo(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
