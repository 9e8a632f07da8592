package com.quaberix.flexcoder2.activities;

import com.quaberix.flexcoder2.interfaces.ChoiceListener;

/**
 * Offers the image sources for the media callback set by setMediaCallback: index 0 takes a
 * photo with the camera, index 1 picks an image from the gallery.
 */
final class MediaCallbackTask implements Runnable, ChoiceListener {
	final DynamicActivity activity;

	MediaCallbackTask(final DynamicActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		final String[] items = new String[] { "Kameradan Çek", "Galeriden Seç" };
		this.activity.showItemsList(items, "", this);
	}

	@Override
	public final void onChoice(final int index, final String value) {
		if (index == 0) {
			this.activity.captureImage(DynamicActivity.mediaCallback);
		} else {
			this.activity.requestStoragePick(DynamicActivity.mediaCallback);
		}
	}
}
