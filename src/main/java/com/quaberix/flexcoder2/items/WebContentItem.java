/*
 * A page widget that shows web content under a header strip of navigation and close buttons, with
 * a progress spinner and, when GcmConfig.autoRegister is on, a separate document viewer. Content
 * set by XML, by property or by a data row goes through applyUrl, which queues a fresh web view
 * and then a layout update and content refresh on the UI thread. The views are built by Runnables
 * sent through the activity. When the constructor runs off the UI thread, fields such as webView
 * and container are filled only later. url keeps the raw text that data rows are resolved against,
 * and currentUrl holds what was last applied.
 */
package com.quaberix.flexcoder2.items;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.activities.DrawableIds;
import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.gcm.GcmConfig;
import com.quaberix.flexcoder2.datasource.Row;
import com.quaberix.flexcoder2.interfaces.MessageListener;
import com.quaberix.flexcoder2.managers.SequenceManager;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class WebContentItem extends WidgetBase {
	/**
	 * Raw content as read from XML, possibly with bindings. setDataRow resolves each row from this
	 * text, not from currentUrl.
	 */
	public String url;
	String currentUrl;
	/**
	 * Always "#" plus six hex digits; it changes only when applyColor parses a value successfully.
	 */
	private String colorHex = "#ffffff";
	WebPageView webView;
	PdfView pdfView;
	/**
	 * Created on the first showProgress and then reused; it lives in container, not in this widget
	 * directly.
	 */
	ProgressBar progressBar;
	RelativeLayout container;
	ImageView closeButton;
	private ImageView leftButton, rightButton;
	private ImageView overlayImage, backgroundImage;
	/**
	 * fontSizeText keeps the value as read from XML. fontSize is the value applied and reported,
	 * which setProperty can change alone.
	 */
	public String fontSizeText = "0";
	public String fontSize = "0";
	
	/**
	 * True only for http/www content that is not a document link.
	 */
	boolean isRemote = false;
	GestureDetector gestureDetector;
	MessageListener documentListener;
	WebContentItem self = this;

	/**
	 * Header and web view are built in one UI-thread task. A listener for document paths is then
	 * registered with the activity.
	 */
	public WebContentItem(Context context, PageView pageView, int id) {
		super(context, pageView, id);
		type = TYPE_WEBVIEW;

		setSize(80, LayoutParams.WRAP_CONTENT);
		
		DynamicActivity.activityInstance.runOnUiThread(new WebItemSetup(this));

		documentListener = new DocumentPathListener(this);
		DynamicActivity.activityInstance.setMessageListener(documentListener);
	}
	
	/**
	 * Matches on the lowercased suffix only, so "A.PDF" counts but "a.pdf?x=1" does not. Null
	 * gives false.
	 */
	public final static boolean isDocumentUrl(String url) {
		if (url != null){
			System.out.println("isurl : " + url);
			String checkUrl = url.toLowerCase();
			if (checkUrl.endsWith(".pdf") || checkUrl.endsWith(".doc") || checkUrl.endsWith(".docx") || 
					checkUrl.endsWith(".dot") ||  checkUrl.endsWith(".pot") || checkUrl.endsWith(".pps") || 
					checkUrl.endsWith(".ppt") || checkUrl.endsWith(".xls") || checkUrl.endsWith(".xlsx") || 
					checkUrl.endsWith(".rtf") ||  checkUrl.endsWith(".rar") || checkUrl.endsWith(".zip")){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Once any "img#" becomes "img src=\"", every "/>" gets a closing quote: "img#a.png/>" becomes
	 * "img src=\"a.png\"/>". Both a literal backslash-n and a real newline become "<br>".
	 */
	public static String toHtmlBreaks(String str) {
		String parsedText = str.replace("img#", "img src=\"");
		if (parsedText.compareTo(str) != 0){
			parsedText = parsedText.replace("/>", "\"/>");
		}
		return parsedText.replace("\\n", "<br>").replace("\n", "<br>");
	}

	/**
	 * Every call rebuilds the web view before the new content is applied.
	 */
	private void applyUrl(String htmlContent) {
		buildWebView();
		currentUrl = htmlContent;
		
		if (currentUrl.startsWith("http") || currentUrl.startsWith("www")){
			if (isDocumentUrl(currentUrl)){
				isRemote = false;
			}
			else{
				isRemote = true;
			}
		}
		else{
			isRemote = false;
		}
		
		int realTop = width;
        int realLeft = height;
        
        // runOnUiThread runs the task at once on the UI thread or posts it from other threads.
        // Either way the builder, layout update and refresh run in the order queued here.
        DynamicActivity.activityInstance.runOnUiThread(new LayoutUpdater(this, realTop, realLeft));
		
		DynamicActivity.activityInstance.runOnUiThread(new ContentRefresher(this));
	}

	private void applyColor(String value) {
		try {
			// Parses hex and normalizes to six digits: eight digits lose their first two, so
			// "1200ff00" becomes "#00ff00", and "0000ff" stays "#0000ff". Values that do not fit an
			// int leave the colour unchanged.
			int color = Integer.valueOf(value, 16);
			value = String.format("%08x", color);
			if (value.length() == 8) {
				value = value.substring(2);
			}
			value = "#" + value;
			colorHex = value;

			// After the colour changes, the web view is rebuilt and the current content is applied
			// again.
			applyUrl(currentUrl);
		} catch (Exception ex) {

		}
	}
	
	/**
	 * Failures while applying are swallowed, but the new value is already stored in fontSize.
	 */
	private void setFontSize(String value){
		try {
			fontSize = value;
			applyFontSize();
        } catch (Exception ignored) {
        }
	}

	public final String getBgColor() {
		return colorHex;
	}

	@SuppressLint("NewApi")
    public final void applyFontSize() {
        DynamicActivity.activityInstance.runOnUiThread(new FontSizeApplier(this));
	}
	
    public final void showProgress() {
        DynamicActivity.activityInstance.runOnUiThread(new ShowProgressRunnable(this));
	}
	
	public final void hideProgress() {
        DynamicActivity.activityInstance.runOnUiThread(new HideProgressRunnable(this));
	}

	/**
	 * The font size is returned as the activity's parsed dimension of fontSize, not the raw text.
	 */
	@Override
	public final String getProperty(String key) {
		String seValue = super.getProperty(key);
		if (seValue == null) {
			if (key.compareTo(KEY_TEXT) == 0) {
				seValue = currentUrl;
			} else if (key.compareTo(KEY_BG_COLOR) == 0) {
				seValue = getBgColor();
			} else if (key.compareTo(KEY_FONT_SIZE) == 0) {
				seValue = (DynamicActivity.activityInstance.parseDimension(fontSize)) + "";
			}
		}
		return seValue;
	}
	
	/**
	 * Fires onLoadBegin, then refreshes bound data and reapplies content and background before
	 * firing onLoad. The initialized flag is set only at the end.
	 */
	@Override
	public final void initialize() {
		fireEvent(EventList.onLoadBegin);
		refreshData();
		applyUrl(currentUrl);
		updateBackground();
		fireEvent(EventList.onLoad);
		initialized = true;
	}
	
	/**
	 * A null row is ignored entirely, keeping the current content.
	 */
	@Override
	public final void setDataRow(Row dataRow) {
		if (dataRow != null) {
			super.setDataRow(dataRow);
			String tempUrl = resolveBindings(dataRow, url);
			applyUrl(tempUrl);
		}
	}

	@Override
	public final void readPropertyNode(Node node) {
		NodeList childList = node.getChildNodes();
		for (int i = 0; i < childList.getLength(); i++) {
			Node currentNode = childList.item(i);
			if (currentNode.getNodeName().compareTo("PROPERTY") == 0) {
				String key = currentNode.getAttributes().getNamedItem("Name").getNodeValue();
				String value = currentNode.getAttributes().getNamedItem("Value").getNodeValue();
				// XML text both applies and becomes the template in url; setProperty applies a
				// value without replacing that template.
				if (key.compareTo(KEY_TEXT) == 0) {
					applyUrl(value);
					url = value;
				} else if (key.compareTo(KEY_BG_COLOR) == 0) {
					applyColor(value);
				} else if (key.compareTo(KEY_FONT_SIZE) == 0) {
					fontSizeText = value;
					setFontSize(fontSizeText);
				}else {
					super.readPropertyNode(currentNode);
				}
			}
		}
	}

	/**
	 * Keys the base class rejects are handled here. Each of them returns true even when applying
	 * fails silently, as it can for colour and font size.
	 */
	@Override
	public final boolean setProperty(String key, String value) {
		if (!super.setProperty(key, value)) {
			if (key.compareTo(KEY_TEXT) == 0) {
				applyUrl(value);
				return true;
			} else if (key.compareTo(KEY_BG_COLOR) == 0) {
				applyColor(value);
				return true;
			} else if (key.compareTo(KEY_FONT_SIZE) == 0) {
				setFontSize(value);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The document viewer is shown only when autoRegister is on and isVisible is true. Every other
	 * case hides it and shows the web view.
	 */
	public final void setWebViewVisible(boolean isVisible){
		if (GcmConfig.autoRegister && isVisible){
			if (pdfView != null){
				pdfView.setVisibility(View.VISIBLE);
			}
			if (webView != null){
				webView.setVisibility(View.GONE);
			}
		}
		else{
			if (pdfView != null){
				pdfView.setVisibility(View.GONE);
			}
			if (webView != null){
				webView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Document URLs are not loaded; the text from the last "http" onward (all of it without one)
	 * is shown as a toast. Other data shows progress and loads in the web view.
	 */
	public final void openUrl(String adaptedData) {
		if (adaptedData != null) {
			if (isDocumentUrl(adaptedData)) {
				int pos = Math.max(adaptedData.lastIndexOf("http"), 0);
				String urlValue = adaptedData.substring(pos);
				DynamicActivity.activityInstance.showToast(urlValue);
			} else {
				setWebViewVisible(false);
				showProgress();
				// webView must already have been built by WebViewBuilder.
				webView.loadUrl(adaptedData);
			}
		}
	}
	
	/**
	 * Only when autoRegister is off: builds a page with a single link, to the text from the last
	 * "http" onward (all of it without one), next to the bundled pdf.png image.
	 */
	public final void setValueText(String adaptedData) {
		if (GcmConfig.autoRegister == false) {
			String base = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><!DOCTYPE html><html><head><style>.classDiv{margin:30 auto;border:2px solid #ff0000;padding:10px 40px;width:80%;border-radius:25px;-moz-border-radius:25px; /* Old Firefox */}</style></head>";
			// Takes the same "http" onward slice as openUrl.
			int pos = Math.max(adaptedData.lastIndexOf("http"), 0);
			String urlValue = adaptedData.substring(pos);
			String body = "<body><a href=\"" + urlValue + "\"><div class=classDiv><table cellpadding=10 cellspacing=10><tr><td><img src='file:///android_asset/pdf.png' /></td><td valign=middle>Bu i\u00e7eri\u011fi cihaz\u0131n\u0131zdaki uygun program ile g\u00f6r\u00fcnt\u00fclemek i\u00e7in t\u0131klay\u0131n\u0131z </td></tr></table></div></a></body></html>";
			adaptedData = base + body;
			webView.loadDataWithBaseURL(null, adaptedData, "text/html", "UTF-8", null);
		}
	}

	/**
	 * Returns 0 until the web view reports a positive content height.
	 */
	@Override
	public final int getLayoutHeight() {
		int realHeight = 0;
		if (webView.getContentHeight() > 0){
			realHeight = webView.getContentHeight();
		}
		return realHeight;
	}
	
	public final void buildWebView() {
		DynamicActivity.activityInstance.runOnUiThread(new WebViewBuilder(this));
	}

	/**
	 * Releases the document viewer, cleans up the web view and pauses it. Any failure is swallowed
	 * so super.onHide always runs.
	 */
	@Override
	public final void onHide() {
		try
		{
			if(pdfView != null){
				pdfView.release();
			}
			
			if (webView.needsCleanup()){
				webView.cleanup();
			}
			
			// WebView.onPause is called by reflection
			try {
				// The no-argument onPause method is looked up and invoked by name.
				Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		catch(Exception ex){
			
		}
		super.onHide();
	}
	
	/**
	 * Ids come from SequenceManager in a fixed order so RelativeLayout rules can refer to
	 * siblings. The progress bar placement also depends on closeButton's id.
	 */
	public final void buildHeader() {
		container = new RelativeLayout(appContext);
		RelativeLayout.LayoutParams contParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);

		int key = SequenceManager.getInstance().nextCounter(SequenceManager.ITEMS);
		container.setId(key);

		overlayImage = new ImageView(appContext);
		backgroundImage = new ImageView(appContext);
		leftButton = new ImageView(appContext);
		rightButton = new ImageView(appContext);
		closeButton = new ImageView(appContext);
		
		backgroundImage.setBackgroundResource(DrawableIds.headerBackground);
		leftButton.setBackgroundResource(DrawableIds.leftButton);
		rightButton.setBackgroundResource(DrawableIds.rightButton);
		closeButton.setBackgroundResource(DrawableIds.closeButton);
		
		overlayImage.setId(SequenceManager.getInstance().nextCounter(SequenceManager.ITEMS));
		backgroundImage.setId(SequenceManager.getInstance().nextCounter(SequenceManager.ITEMS));
		leftButton.setId(SequenceManager.getInstance().nextCounter(SequenceManager.ITEMS));
		rightButton.setId(SequenceManager.getInstance().nextCounter(SequenceManager.ITEMS));
		closeButton.setId(SequenceManager.getInstance().nextCounter(SequenceManager.ITEMS));
		
		leftButton.setOnClickListener(new LeftButtonClick(this));
		
		rightButton.setOnClickListener(new RightButtonClick(this));
		
		closeButton.setOnClickListener(new CloseButtonClick(this));
		
		RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		imgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		RelativeLayout.LayoutParams colorParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, DynamicActivity.activityInstance.scaleHeight(74));
		colorParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
	    RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(DynamicActivity.activityInstance.scaleHeight(60), DynamicActivity.activityInstance.scaleHeight(60));
	    leftParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    // Top margin is scaleHeight(5) / 2 + 9; if scaleHeight(5) returns 10, the margin is 14.
	    leftParams.setMargins(25, DynamicActivity.activityInstance.scaleHeight(5) / 2 + 9, 0, 0);
	    
	    RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(DynamicActivity.activityInstance.scaleHeight(60), DynamicActivity.activityInstance.scaleHeight(60));
	    rightParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    rightParams.addRule(RelativeLayout.RIGHT_OF, leftButton.getId());
	    rightParams.setMargins(50, DynamicActivity.activityInstance.scaleHeight(5) / 2 + 9, 0, 0);
	    
	    RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(DynamicActivity.activityInstance.scaleHeight(60), DynamicActivity.activityInstance.scaleHeight(60));
	    closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    closeParams.setMargins(0, DynamicActivity.activityInstance.scaleHeight(5) / 2 + 9, 25, 0);
		
		// Children added later draw on top, so the buttons sit over the 74-unit background strip,
		// which sits over the overlay.
		container.addView(overlayImage, imgParams);
		container.addView(backgroundImage, colorParams);
		container.addView(leftButton, leftParams);
		container.addView(rightButton, rightParams);
		container.addView(closeButton, closeParams);	
		
		addView(container, contParams);
	}
}
