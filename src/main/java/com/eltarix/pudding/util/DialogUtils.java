/*
 * Three static factories over the platform ProgressDialog and AlertDialog.Builder; the alerts
 * share the popup_icon1 icon and the common OK string, and none keep state.
 */
package com.eltarix.pudding.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.eltarix.pudding.R;

/**
 * Builders for the SNS screens' dialogs. dlgProcess and dlgAlert return the dialog unshown;
 * confirmAlert shows its own.
 */
public class DialogUtils {

	/**
	 * A spinner with the message. cancelable decides whether back closes it.
	 */
	public static Dialog dlgProcess(Context context, String msg, boolean cancelable) {
		ProgressDialog dlg = new ProgressDialog(context);
		dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dlg.setMessage(msg);
		// Indeterminate, so the spinner shows activity with no progress value.
		dlg.setIndeterminate(true);
		dlg.setCancelable(cancelable);
		return dlg;
	}

	/**
	 * An alert with one OK button. A null listener lets the button only close the dialog.
	 */
	public static Dialog dlgAlert(Context context, String msg, DialogInterface.OnClickListener listener) {
		// The title is always the common alert string; only msg varies.
		return new AlertDialog.Builder(context)
				.setIcon(R.drawable.popup_icon1)
				.setTitle(R.string.common_alert)
				.setMessage(msg)
				.setPositiveButton(R.string.common_ok, listener)
				.create();
	}

	/**
	 * Shows title and message with OK, which runs okListener, and Cancel, which only closes it.
	 */
	public static void confirmAlert(Context context, String title, String msg, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(context)
				.setIcon(R.drawable.popup_icon1)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(R.string.common_ok, okListener)
				.setNegativeButton(R.string.common_cancel, null)
				.show();
	}
}
