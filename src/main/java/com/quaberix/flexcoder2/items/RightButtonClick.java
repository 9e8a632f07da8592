package com.quaberix.flexcoder2.items;

import android.view.View;

/**
 * Header forward button; the web view goes forward in its history.
 */
final class RightButtonClick implements View.OnClickListener {
	final WebContentItem owner;

	RightButtonClick(WebContentItem owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		if (owner.webView.canGoForward())
			owner.webView.goForward();
	}
}
