package com.quaberix.flexcoder2.items;

import android.net.Uri;

import java.io.File;

import com.quaberix.flexcoder2.interfaces.MessageListener;

/**
 * Gets the path of a downloaded document (DynamicActivity.dispatchMessage) and shows it in the
 * item's document viewer in place of the web view.
 */
final class DocumentPathListener implements MessageListener {
	final WebContentItem owner;

	DocumentPathListener(WebContentItem owner) {
		this.owner = owner;
	}

	@Override
	public final void onMessage(String message) {
		if (owner.pdfView != null) {
			owner.pdfView.setDocumentUri(Uri.fromFile(new File(message)));
			owner.setWebViewVisible(true);
		}
	}
}
