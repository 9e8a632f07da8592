/*
 * Removes the owning web item's progress bar from its header container if one exists, but keeps
 * the object so ShowProgressRunnable can reuse it.
 */
package com.quaberix.flexcoder2.items;

final class HideProgressRunnable implements Runnable {
	final WebContentItem owner;

	HideProgressRunnable(WebContentItem webContentItem) {
		owner = webContentItem;
	}

	@Override
	public final void run() {
		if (owner.progressBar != null){
			owner.container.removeView(owner.progressBar);
		}
	}
}
