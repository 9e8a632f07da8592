package com.quaberix.flexcoder2.items;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gestures on the web view: a touch gives it the focus, so fields in the page can take the
 * keyboard. Nothing is consumed; the web view handles every touch itself. The byte argument only
 * tells this constructor apart.
 */
final class GestureHandler implements GestureDetector.OnGestureListener {
	final WebContentItem owner;

	GestureHandler(WebContentItem owner, byte unused) {
		this.owner = owner;
	}

	@Override
	public final boolean onDown(MotionEvent event) {
		if (owner.webView != null && !owner.webView.hasFocus())
			owner.webView.requestFocus();
		return false;
	}

	@Override
	public final void onShowPress(MotionEvent event) {
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

	@Override
	public final boolean onScroll(MotionEvent first, MotionEvent event, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public final void onLongPress(MotionEvent event) {
	}

	@Override
	public final boolean onFling(MotionEvent first, MotionEvent event, float velocityX, float velocityY) {
		return false;
	}
}
