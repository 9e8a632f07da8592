package com.quaberix.flexcoder2.activities;

import com.quaberix.flexcoder2.items.PageView;

/**
 * Runs on the UI thread after the requested orientation is set: sizes the page to the screen
 * and puts it on screen.
 */
final class OrientationTask implements Runnable {
	final DynamicActivity activity;

	final PageView page;

	OrientationTask(final DynamicActivity activity, final PageView page) {
		this.activity = activity;
		this.page = page;
	}

	@Override
	public final void run() {
		this.page.setSizeAndLayout(this.activity.updateWidth(), this.activity.updateHeight());
		this.activity.showPage(this.page);
	}
}
