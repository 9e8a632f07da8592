package com.quaberix.flexcoder2.managers;

import android.content.Context;
import android.os.Looper;

import com.quaberix.flexcoder.http.HTTPManager;
import com.quaberix.flexcoder.http.PostRequestParams;
import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.interfaces.ResponseListener;
import com.quaberix.flexcoder2.tools.Logger;
import com.quaberix.flexcoder2.tools.Utilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Loads the app definition: an XML document whose root holds the sections RESOURCES,
 * WEBSERVICES, TABLES, DATA_SOURCES, REPORT_SETTINGS and PAGES, each handed to its manager in
 * that order (pages last; loading them shows the home page). At start the copy cached in the
 * app's own files is read, else the one shipped in the assets. The network methods run
 * asynchronously against the app server at JsonTableParser's base URL and report to their
 * listener.
 */
public final class AppDataLoader {
	/** Name of the definition in the assets and of its cached copy in the app's files. */
	public static final String DEFINITION_FILE = "app.xml";
	/** Server path of the content check; the server answers FLEXCODER/CONTENTAVAILABLE. */
	public static String contentCheckPath = "/File/CheckContent/";
	/** Server path that runs a SOAP service table and answers its WSRESULTTABLES. */
	public static String serviceCallPath = "/Service/Call/";

	private static AppDataLoader instance;

	private AppDataLoader() {
	}

	public static synchronized AppDataLoader getInstance() {
		if (Utilities.isNull(instance)) {
			instance = new AppDataLoader();
		}
		return instance;
	}

	/**
	 * Creates the managers the sections are read into and opens the database.
	 */
	public static void init() {
		getInstance();
		SequenceManager.getInstance();
		ServiceRegistry.getInstance();
		TableManager.getInstance();
		ObjectManager.getInstance();
		PropertyManager.getInstance();
		CacheManager.getInstance();
		FileStorageManager.getInstance(DynamicActivity.activityInstance.getApplicationContext());
		DatabaseManager.getInstance();
	}

	/**
	 * Reads the cached definition, or the shipped one when there is no usable cached copy, and
	 * hands its sections to the managers. Runs in the calling thread.
	 */
	public static void load() throws Exception {
		Context context = DynamicActivity.activityInstance;
		Document doc = null;
		Object cached = FileStorageManager.getInstance(context.getApplicationContext()).readObject(DEFINITION_FILE);
		if (cached instanceof String) {
			try {
				doc = parse(((String) cached).getBytes("UTF-8"));
			} catch (Exception e) {
				Logger.debug(AppDataLoader.class.getName(), "load", "cached definition unreadable", 0);
			}
		}
		if (doc == null) {
			InputStream in = context.getAssets().open(DEFINITION_FILE);
			try {
				doc = parse(AppUtils.readStreamBytes(in));
			} finally {
				in.close();
			}
		}
		dispatch(doc);
	}

	/**
	 * Downloads the definition from the server. A good one is loaded, cached for the next start
	 * and the current page is shown again; then the listener gets the downloaded bytes.
	 */
	public static void load(ResponseListener listener) {
		String url = serverUrl(JsonTableParser.templateDownloadPath);
		HTTPManager.get(DynamicActivity.activityInstance, url, null, null,
				new LoaderResponseHandler(LoaderResponseHandler.TEMPLATE, listener, url));
	}

	/**
	 * Sends a SOAP service table (root with OBJ WSTableId ContentId WSUrl IsSoap entries) to the
	 * server, which runs it and answers the result tables (WSRESULTTABLES). They are stored
	 * through TableManager; then the listener gets the reply bytes.
	 */
	public final void load(String xml, ResponseListener listener) {
		String url = serverUrl(serviceCallPath);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			body.write(xml.getBytes("UTF-8"));
		} catch (Exception e) {
		}
		HTTPManager.post(DynamicActivity.activityInstance, url, null, new PostRequestParams(body),
				"text/xml; charset=utf-8", new LoaderResponseHandler(LoaderResponseHandler.SERVICE, listener, url));
	}

	/**
	 * Asks the server whether newer content is available. The listener gets the reply bytes.
	 */
	public final void checkContentAvailable(ResponseListener listener) {
		String url = serverUrl(contentCheckPath);
		HTTPManager.get(DynamicActivity.activityInstance, url, null, null,
				new LoaderResponseHandler(LoaderResponseHandler.CONTENT_CHECK, listener, url));
	}

	/** Loads and caches a downloaded definition, then shows the current page again. */
	final void applyDefinition(byte[] data) throws Exception {
		Document doc = parse(data);
		dispatch(doc);
		FileStorageManager.getInstance(DynamicActivity.activityInstance.getApplicationContext())
				.writeObject(DEFINITION_FILE, new String(data, "UTF-8"));
		DynamicActivity.activityInstance.pageManager.refresh();
	}

	/** Stores the result tables of a service reply. */
	final void applyServiceResult(byte[] data) throws Exception {
		Document doc = parse(data);
		TableManager.getInstance().addTableFromNode(doc.getDocumentElement());
	}

	/**
	 * Base URL + path + this app's package name, with one slash where the two meet.
	 */
	private static String serverUrl(String path) {
		String base = JsonTableParser.getBaseUrl();
		if (base.endsWith("/") && path.startsWith("/")) {
			path = path.substring(1);
		}
		return base + path + DynamicActivity.activityInstance.getPackageName();
	}

	/**
	 * Parses the XML and drops whitespace-only text and comments, which the section readers
	 * cannot take.
	 */
	private static Document parse(byte[] data) throws Exception {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		try {
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ex) {
		}
		Document doc = dbFactory.newDocumentBuilder().parse(new ByteArrayInputStream(data));
		removeBlankNodes(doc.getDocumentElement());
		return doc;
	}

	private static void removeBlankNodes(Node node) {
		NodeList list = node.getChildNodes();
		Node[] children = new Node[list.getLength()];
		for (int i = 0; i < children.length; i++) {
			children[i] = list.item(i);
		}
		for (Node child : children) {
			if (child.getNodeType() == Node.COMMENT_NODE
					|| (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() == 0)) {
				node.removeChild(child);
			} else if (child.getNodeType() == Node.ELEMENT_NODE) {
				removeBlankNodes(child);
			}
		}
	}

	/**
	 * Hands the sections to their managers in dependency order. A missing section is skipped.
	 */
	private static void dispatch(Document doc) throws Exception {
		Element root = doc.getDocumentElement();
		DynamicActivity activity = DynamicActivity.activityInstance;
		Node section = findSection(root, "RESOURCES");
		if (section != null) {
			activity.resourceManager.readXml(section);
		}
		section = findSection(root, "WEBSERVICES");
		if (section != null) {
			ServiceRegistry.getInstance().loadFromXml(section);
		}
		section = findSection(root, "TABLES");
		if (section != null) {
			TableManager.getInstance().addTableFromNode(section);
		}
		section = findSection(root, "DATA_SOURCES");
		if (section != null) {
			ObjectManager.getInstance().loadFromXml(section);
		}
		section = findSection(root, "REPORT_SETTINGS");
		if (section != null) {
			PropertyManager.getInstance().loadFromXml(section);
		}
		section = findSection(root, "PAGES");
		if (section != null) {
			loadPages(activity, section);
		}
	}

	/**
	 * The pages' widgets are built and put on screen on the UI thread (some set up their views
	 * only there). A calling background thread waits for it, so what follows the load finds the
	 * pages.
	 */
	private static void loadPages(final DynamicActivity activity, final Node section) throws Exception {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			activity.pageManager.loadPages(section);
			return;
		}
		final CountDownLatch done = new CountDownLatch(1);
		final RuntimeException[] failure = new RuntimeException[1];
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					activity.pageManager.loadPages(section);
				} catch (RuntimeException e) {
					failure[0] = e;
				} finally {
					done.countDown();
				}
			}
		});
		done.await();
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	private static Node findSection(Element root, String name) {
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeName().compareTo(name) == 0) {
				return child;
			}
		}
		return null;
	}
}
