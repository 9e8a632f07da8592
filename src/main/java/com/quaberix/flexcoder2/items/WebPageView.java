package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view of a WebContentItem. Its client hides the item's progress when a page has loaded
 * and hands document links to the item instead of loading them.
 */
final class WebPageView extends WebView {
	final WebContentItem owner;
	boolean loading = false;

	WebPageView(Context context, WebContentItem owner) {
		super(context);
		this.owner = owner;
		setWebViewClient(new PageClient());
	}

	/** The view the item adds and removes. */
	final View getLayout() {
		return this;
	}

	/** A page is still loading. */
	final boolean needsCleanup() {
		return loading;
	}

	final void cleanup() {
		stopLoading();
		loading = false;
		owner.hideProgress();
	}

	private final class PageClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			loading = true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			loading = false;
			owner.hideProgress();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (WebContentItem.isDocumentUrl(url)) {
				owner.openUrl(url);
				return true;
			}
			return false;
		}
	}
}
