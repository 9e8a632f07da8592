package com.quaberix.flexcoder2.items;

import android.view.View;

/**
 * Header back button; the web view goes back in its history.
 */
final class LeftButtonClick implements View.OnClickListener {
	final WebContentItem owner;

	LeftButtonClick(WebContentItem owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		if (owner.webView.canGoBack())
			owner.webView.goBack();
	}
}
