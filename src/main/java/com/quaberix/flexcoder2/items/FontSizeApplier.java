package com.quaberix.flexcoder2.items;

import com.quaberix.flexcoder2.activities.DynamicActivity;

/**
 * Applies the FontSize property as the web view's default font size; "0" (unset) leaves it.
 */
final class FontSizeApplier implements Runnable {
	final WebContentItem owner;

	FontSizeApplier(WebContentItem owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		int size = DynamicActivity.activityInstance.parseDimension(owner.fontSize);
		if (size > 0 && owner.webView != null)
			owner.webView.getSettings().setDefaultFontSize(size);
	}
}
