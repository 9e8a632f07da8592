package com.quaberix.flexcoder2.activities;

import android.view.View;

/**
 * Media Viewer close listener
 */
final class MediaViewerCloseListener implements View.OnClickListener {

	final MediaViewerActivity activity;

	/** MediaViewerCloseListener class constructor */
	MediaViewerCloseListener(final MediaViewerActivity activity) {
		this.activity = activity;
	}

	/**
	 * Closes the media viewer
	 */
	@Override
	public final void onClick(final View v) {
		// Finishing returns to the previous activity on the back stack.
		this.activity.finish();

	}
}
