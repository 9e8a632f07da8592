package com.quaberix.flexcoder2.activities;

import com.quaberix.flexcoder2.items.PageView;

/**
 * Rebuilds the UI on the UI thread: the current page is sized to the screen again and put back
 * into the root layout.
 */
final class RefreshUiTask implements Runnable {
	final DynamicActivity activity;

	RefreshUiTask(final DynamicActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			final PageView page = this.activity.pageManager.getCurrentPage();
			if (page != null) {
				page.setSizeAndLayout(this.activity.updateWidth(), this.activity.updateHeight());
				this.activity.showPage(page);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
