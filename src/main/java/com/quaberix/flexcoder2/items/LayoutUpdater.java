package com.quaberix.flexcoder2.items;

import android.view.View;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.activities.DynamicActivity;

/**
 * Sizes the web view to the item: below the header bar for a remote page (the header shows only
 * then), from the top otherwise. A size that is not set yet fills the item.
 */
final class LayoutUpdater implements Runnable {
	final WebContentItem owner;
	final int width;
	final int height;

	LayoutUpdater(WebContentItem owner, int width, int height) {
		this.owner = owner;
		this.width = width;
		this.height = height;
	}

	@Override
	public final void run() {
		int header = owner.isRemote ? DynamicActivity.activityInstance.scaleHeight(74) : 0;
		owner.container.setVisibility(owner.isRemote ? View.VISIBLE : View.GONE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width > 0 ? width : RelativeLayout.LayoutParams.MATCH_PARENT,
				height > header ? height - header : RelativeLayout.LayoutParams.MATCH_PARENT);
		params.topMargin = header;
		owner.webView.getLayout().setLayoutParams(params);
	}
}
