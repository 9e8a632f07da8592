/*
 * Runnable that shows its value as a short toast using the activity as context; it is meant to run
 * on the UI thread.
 */
package com.quaberix.flexcoder2.activities;

import android.widget.Toast;

/**
 * Shows a short toast on the UI thread.
 */
final class ToastTask implements Runnable {
	final DynamicActivity activity;

	final String value;

	ToastTask(final DynamicActivity activity, final String value) {
		this.activity = activity;
		this.value = value;
	}

	@Override
	public final void run() {
		Toast.makeText(this.activity, this.value, Toast.LENGTH_SHORT).show();
	}
}
