package com.quaberix.flexcoder2.activities;

import android.app.ProgressDialog;

/**
 * Shows the shared loading dialog with the given message on the UI thread. A null or empty
 * message closes it, since nothing else hides the dialog.
 */
final class LoadingDialogTask implements Runnable {
	final DynamicActivity activity;

	final String message;

	LoadingDialogTask(final DynamicActivity activity, final String message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public final void run() {
		if (this.message == null || this.message.compareTo("") == 0) {
			if (DynamicActivity.progressDialog != null) {
				DynamicActivity.progressDialog.dismiss();
				DynamicActivity.progressDialog = null;
			}
			return;
		}
		if (DynamicActivity.progressDialog == null) {
			DynamicActivity.progressDialog = new ProgressDialog(this.activity);
			DynamicActivity.progressDialog.setCancelable(false);
		}
		DynamicActivity.progressDialog.setMessage(this.message);
		if (!DynamicActivity.progressDialog.isShowing()) {
			DynamicActivity.progressDialog.show();
		}
	}
}
