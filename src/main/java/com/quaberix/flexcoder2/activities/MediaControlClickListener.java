package com.quaberix.flexcoder2.activities;

import android.view.View;

/**
 * ClickListener that forwards media control clicks to the viewer activity
 */
final class MediaControlClickListener implements View.OnClickListener {

	final MediaViewerActivity activity;

	MediaControlClickListener(final MediaViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		// The activity decides what the control click does.
		this.activity.onControlClick();

	}

}
