/*
 * Builds the web item's header and then its web view, in that order, on the UI thread.
 */
package com.quaberix.flexcoder2.items;

final class WebItemSetup implements Runnable {
	final WebContentItem owner;

	WebItemSetup(WebContentItem webContentItem) {
		owner = webContentItem;
	}

	@Override
	public final void run() {
		owner.buildHeader();
		owner.buildWebView();
	}
}
