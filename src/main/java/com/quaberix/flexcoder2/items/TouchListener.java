package com.quaberix.flexcoder2.items;

import android.view.MotionEvent;
import android.view.View;

/**
 * Feeds the web view's touches to the item's gesture detector and leaves them to the web view.
 */
final class TouchListener implements View.OnTouchListener {
	final WebViewBuilder builder;

	TouchListener(WebViewBuilder builder) {
		this.builder = builder;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		builder.owner.gestureDetector.onTouchEvent(event);
		return false;
	}
}
