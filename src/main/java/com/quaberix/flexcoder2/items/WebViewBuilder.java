/*
 * Replaces a web item's content views with a fresh configured WebPageView and, when autoRegister
 * is on, a document viewer layered above it. It runs on the UI thread for the constructor setup
 * and for every applyUrl.
 */
package com.quaberix.flexcoder2.items;

import android.view.GestureDetector;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.gcm.GcmConfig;

final class WebViewBuilder implements Runnable {
	final WebContentItem owner;

	WebViewBuilder(WebContentItem webContentItem) {
		owner = webContentItem;
	}

	@Override
	public final void run() {
		// Each run replaces the viewer and the web view; the old viewer is released and removed,
		// and the old web view layout removed, before new ones are made.
		if(owner.pdfView != null){
        	owner.pdfView.release();
        	owner.removeView(owner.pdfView);
        	owner.pdfView = null;
        }
		
		if (owner.webView != null){
			owner.removeView(owner.webView.getLayout());
		}

		// autoRegister is a shared static flag. A failed viewer construction turns it off for
		// later builds and for setWebViewVisible, so the web view is used instead.
		if (GcmConfig.autoRegister){
			try{
				owner.pdfView = new PdfView(WidgetBase.appContext);
			}
			catch(Exception e){
				GcmConfig.autoRegister = false;
			}
		}

		owner.gestureDetector = new GestureDetector(WidgetBase.appContext, new GestureHandler(owner, (byte) 0));
		owner.webView = new WebPageView(WidgetBase.appContext, owner.self);
		// Every rebuilt web view gets this same fixed id.
		owner.webView.setId(848);
		owner.webView.getSettings().setJavaScriptEnabled(true);
		owner.webView.getSettings().setDomStorageEnabled(true);
		owner.webView.getSettings().setLoadWithOverviewMode(true);
		owner.webView.getSettings().setUseWideViewPort(true);
		
		owner.webView.setPictureListener(new PictureListener(owner));
		
		owner.webView.getSettings().setPluginState(WebSettings.PluginState.OFF);

		// A fixed mobile browser user agent string is sent with every request from this web view.
		owner.webView.getSettings().setUserAgentString("Android" + " Mozilla/5.0 AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
		// Initial scale 100 means the page starts at 100 percent.
		owner.webView.setInitialScale(100);

		owner.webView.setOnTouchListener(new TouchListener(this));
		
		owner.addView(owner.webView.getLayout());
		
		// The viewer is added after the web view's layout, so it is drawn above it.
		if (owner.pdfView != null){
			RelativeLayout.LayoutParams loadParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			owner.addView(owner.pdfView, loadParams);
		}
	}
}
