/*
 * Runnable that builds and shows an AlertDialog against the activity with the stored message. The
 * OK button has no listener, so tapping it just closes the dialog.
 */
package com.quaberix.flexcoder2.activities;

import android.app.AlertDialog;

/**
 * Shows a dispatched message in a dialog with an OK button.
 */
final class MessageDialogTask implements Runnable {
	final DynamicActivity activity;

	final String message;

	MessageDialogTask(final DynamicActivity activity, final String message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public final void run() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		builder.setMessage(this.message);
		builder.setPositiveButton("OK", null);
		builder.create().show();
	}
}
