/*
 * Checks the WEBVIEW widget against a loopback HttpServer: its HTML text and background colour at
 * start, a typed URL loaded as is, a download cut off mid-file that ends in an error dialog, a
 * full three-page PDF shown in a page view, and a bare document path turned into a link page.
 * Robolectric records started activities without running them, so after each download tap the test
 * builds OfficeFileDownloaderActivity itself from the recorded intent. The recursive find reaches
 * the WebView and the page AdapterView inside the widget's view tree.
 */
package com.quaberix.flexcoder2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.quaberix.flexcoder.projectactivities.ActivityStarter;
import com.quaberix.flexcoder2.activities.OfficeFileDownloaderActivity;
import com.quaberix.flexcoder2.gcm.GcmConfig;
import com.quaberix.flexcoder2.items.PdfView;
import com.quaberix.flexcoder2.items.WebContentItem;
import com.quaberix.flexcoder2.items.WidgetBase;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

/** The WEBVIEW shows its HTML text and a typed URL; a .pdf link is downloaded and shown, all pages, in its PDF view. */
@RunWith(RobolectricTestRunner.class)
public class WebViewPdfTest {

	/**
	 * A minimal PDF with a page tree of Count 3 and three page objects; ISO-8859-1 turns each
	 * character into one byte.
	 */
	private static final String PDF = "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
			+ "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R 5 0 R] /Count 3 >> endobj\n"
			+ "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n4 0 obj << /Type /Page /Parent 2 0 R >> endobj\n"
			+ "5 0 obj << /Type /Page /Parent 2 0 R >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n";

	@Test
	public void htmlUrlAndPdfAreShown() throws Exception {
		HttpServer server = AppHost.serve("/rapor.pdf", PDF.getBytes(StandardCharsets.ISO_8859_1));
		// The same file name, but the connection breaks after the first page.
		server.createContext("/kesik/rapor.pdf", exchange -> {
			// Length 0 means a chunked body of unknown size; only the catalog, page tree and first
			// page object are sent before the handler throws, so the body is never finished and
			// the client sees a broken transfer.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(PDF.substring(0, PDF.indexOf("4 0 obj")).getBytes(StandardCharsets.ISO_8859_1));
			exchange.getResponseBody().flush();
			throw new IllegalStateException("connection lost");
		});
		String site = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			AppHost.installDefinition("src/test/resources/webview-pdf.xml");
			ActivityStarter activity = AppHost.start();
			ViewGroup browser = AppHost.widget(activity, 2);
			// The widget's HTML text is given to the WebView through loadDataWithBaseURL,
			// unchanged.
			assertEquals("<b>Bugün güneşli</b><br>Yarın yağmurlu",
					shadowOf(find(browser, WebView.class)).getLastLoadDataWithBaseURL().data);
			assertEquals("#0000ff", AppHost.widget(activity, 2).getProperty(WidgetBase.KEY_BG_COLOR));

			AppHost.type(activity, 3, site + "/hava.html");
			AppHost.tap(activity, 4);
			// A typed http URL is loaded directly in the WebView.
			assertEquals(site + "/hava.html", shadowOf(find(browser, WebView.class)).getLastLoadedUrl());

			// A broken download fails and leaves no part of the file to stand for the document later.
			AppHost.type(activity, 3, site + "/kesik/rapor.pdf");
			AppHost.tap(activity, 4);
			// The tap only records the intent; building and setting up the activity here is what
			// runs the download.
			Robolectric.buildActivity(OfficeFileDownloaderActivity.class,
					shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
			AppHost.waitFor("the download error", () -> AppHost.openDialog() != null);
			// Pressing the positive button closes the error dialog before the next download is
			// started.
			AppHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);

			AppHost.type(activity, 3, site + "/rapor.pdf");
			AppHost.tap(activity, 4);
			Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// A .pdf URL starts the downloader activity instead of loading in the WebView.
			assertEquals(OfficeFileDownloaderActivity.class.getName(), download.getComponent().getClassName());
			Robolectric.buildActivity(OfficeFileDownloaderActivity.class, download).setup();
			AdapterView<?> pages = null;
			// Polls up to 100 times, settling 50 ms each time, until a page AdapterView shows up
			// in the widget's tree.
			for (int i = 0; i < 100 && pages == null; i++) {
				AppHost.settle(50);
				pages = find(browser, AdapterView.class);
			}
			assertTrue(pages.isShown());
			// Three pages: the stub core counts one match per "/Type /Page" object (objects 3, 4
			// and 5) and skips "/Type /Pages".
			assertEquals(3, pages.getAdapter().getCount());
			// Each rebuild of the web view replaces the document viewer.
			int viewers = 0;
			// Only direct children of the widget are counted, and exactly one PdfView is expected
			// after both downloads.
			for (int i = 0; i < browser.getChildCount(); i++) {
				viewers += browser.getChildAt(i) instanceof PdfView ? 1 : 0;
			}
			assertEquals(1, viewers);

			// Without the document viewer a document path is offered as a link page, and shown as it is.
			GcmConfig.autoRegister = false;
			AppHost.type(activity, 3, "belgeler/rapor.pdf");
			AppHost.tap(activity, 4);
			// A relative document path is wrapped in a page whose link points at the path as
			// typed.
			assertTrue(shadowOf(find(browser, WebView.class)).getLastLoadDataWithBaseURL().data.contains("href=\"belgeler/rapor.pdf\""));
			((WebContentItem) browser).openUrl("belgeler/rapor.pdf");
			// Opening that path shows it in a toast, word for word.
			assertEquals("belgeler/rapor.pdf", ShadowToast.getTextOfLatestToast());
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Depth-first search that checks a view before its children and returns the first view of the
	 * type, or null when none matches.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
