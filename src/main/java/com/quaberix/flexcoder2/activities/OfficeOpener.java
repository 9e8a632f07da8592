/*
 * Holds a URL and, when run, posts an EncodedUrlLauncher for it to the main activity's UI thread.
 */
package com.quaberix.flexcoder2.activities;

final class OfficeOpener implements Runnable {

	final DynamicActivity activity;

	final String url;

	OfficeOpener(final DynamicActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public final void run() {
		DynamicActivity.activityInstance.runOnUiThread(new EncodedUrlLauncher(
				this));
	}
}
