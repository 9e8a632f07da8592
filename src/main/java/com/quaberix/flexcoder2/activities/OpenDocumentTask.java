package com.quaberix.flexcoder2.activities;

/**
 * Body of the thread runInBackground starts. The action names what to do with the value:
 * ACTION_OFFICE downloads the document at the value's URL and opens it, ACTION_FILE opens the
 * local file at the value's path with a viewer app. Any other action does nothing.
 */
final class OpenDocumentTask implements Runnable {
	static final String ACTION_OFFICE = "office";
	static final String ACTION_FILE = "file";

	final DynamicActivity activity;

	final String value;

	final String action;

	OpenDocumentTask(final DynamicActivity activity, final String value, final String action) {
		this.activity = activity;
		this.value = value;
		this.action = action;
	}

	@Override
	public final void run() {
		if (ACTION_OFFICE.equals(this.action)) {
			new OfficeOpener(this.activity, this.value).run();
		} else if (ACTION_FILE.equals(this.action)) {
			this.activity.runOnUiThread(new FileOpener(this.activity, this.value));
		}
	}
}
