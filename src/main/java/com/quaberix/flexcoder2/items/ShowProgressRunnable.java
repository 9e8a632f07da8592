/*
 * Shows a spinner in the web item's header, creating it on first use and placing it just left of
 * the close button, aligned to its top and bottom.
 */
package com.quaberix.flexcoder2.items;

import android.widget.ProgressBar;
import android.widget.RelativeLayout;

final class ShowProgressRunnable implements Runnable {
	final WebContentItem owner;

	ShowProgressRunnable(WebContentItem webContentItem) {
		owner = webContentItem;
	}

	@Override
	public final void run() {
		if (owner.progressBar == null){
			owner.progressBar = new ProgressBar(WidgetBase.appContext);
		}
		// A view can have only one parent, so the bar is removed first; otherwise a second call
		// would throw when it adds the bar again.
		owner.container.removeView(owner.progressBar);
		RelativeLayout.LayoutParams progParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// These rules use the close button's id, so buildHeader must already have run.
		progParams.addRule(RelativeLayout.LEFT_OF, owner.closeButton.getId());
		progParams.addRule(RelativeLayout.ALIGN_TOP, owner.closeButton.getId());
		progParams.addRule(RelativeLayout.ALIGN_BOTTOM, owner.closeButton.getId());
		owner.container.addView(owner.progressBar, progParams);
	}
}
