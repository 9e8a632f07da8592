package com.quaberix.flexcoder2.items;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.gcm.GcmConfig;

/**
 * Shows the item's current content: a remote page is loaded; a document is downloaded for the
 * document viewer (DocumentPathListener gets the file), or offered as a link page when the viewer
 * is off; anything else is shown as HTML.
 */
final class ContentRefresher implements Runnable {
	final WebContentItem owner;

	ContentRefresher(WebContentItem owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		new FontSizeApplier(owner).run();
		String content = owner.currentUrl;
		if (owner.isRemote) {
			owner.openUrl(content);
		} else if (WebContentItem.isDocumentUrl(content)) {
			if (GcmConfig.autoRegister)
				DynamicActivity.activityInstance.runInBackground("office", content);
			else
				owner.setValueText(content);
		} else {
			owner.setWebViewVisible(false);
			owner.webView.loadDataWithBaseURL(null, WebContentItem.toHtmlBreaks(content), "text/html", "UTF-8", null);
		}
	}
}
