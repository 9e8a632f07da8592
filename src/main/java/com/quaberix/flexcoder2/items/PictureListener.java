package com.quaberix.flexcoder2.items;

import android.graphics.Picture;
import android.webkit.WebView;

/**
 * When the page's content height changes, the item lays itself out again, so an item sized to its
 * content (getLayoutHeight) follows the page.
 */
@SuppressWarnings("deprecation")
final class PictureListener implements WebView.PictureListener {
	final WebContentItem owner;
	private int contentHeight = -1;

	PictureListener(WebContentItem owner) {
		this.owner = owner;
	}

	@Override
	public final void onNewPicture(WebView view, Picture picture) {
		int height = view.getContentHeight();
		if (height != contentHeight) {
			contentHeight = height;
			owner.recomputeLayout();
			owner.setLayoutParams(owner.buildLayoutParams());
		}
	}
}
