package com.quaberix.flexcoder2.managers;

import com.quaberix.flexcoder2.datasource.DataSource;
import com.quaberix.flexcoder2.tools.Utilities;

import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Keeps the cached values of the session (local files registered under "[*!" + path keys) and
 * builds the web-service table of data sources that are due for a (re)load.
 */
public final class CacheManager {
	/** Prefix of the keys under which local files are registered. */
	public static final String FILE_KEY_PREFIX = "[*!";

	private static CacheManager instance;

	private final Hashtable<String, String> values = new Hashtable<String, String>();

	private CacheManager() {
	}

	public static synchronized CacheManager getInstance() {
		if (Utilities.isNull(instance)) {
			instance = new CacheManager();
		}
		return instance;
	}

	public final void put(String key, String value) {
		if (key == null || value == null) {
			return;
		}
		values.put(key, value);
	}

	/** The registered local files: key ("[*!" + path) to file path. */
	public final Hashtable getCachedFiles() {
		Hashtable<String, String> files = new Hashtable<String, String>();
		for (Enumeration<String> keys = values.keys(); keys.hasMoreElements();) {
			String key = keys.nextElement();
			if (key.startsWith(FILE_KEY_PREFIX)) {
				files.put(key, values.get(key));
			}
		}
		return files;
	}

	/**
	 * The web-service table (root element with one OBJ per web-service table) for the data
	 * sources named in the key (ids separated by ';' or ','): those whose data has expired, or
	 * all of them when forced. Null when every named source is still fresh; "" when the key
	 * names no data source bound to a web service.
	 */
	public final String getData(String key, boolean forced) {
		if (key == null) {
			return "";
		}
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("DATASOURCES");
			doc.appendChild(root);
			boolean fresh = false;
			String[] ids = AppUtils.splitOnChar(key.replace(',', ';'), ';');
			for (int i = 0; i < ids.length; i++) {
				if (ids[i].trim().length() == 0) {
					continue;
				}
				DataSource ds = ObjectManager.getInstance().findById(Integer.parseInt(ids[i].trim()));
				if (ds == null) {
					continue;
				}
				if (forced || ds.isExpired()) {
					ds.writeXml(doc, root);
				} else {
					fresh = true;
				}
			}
			if (root.getChildNodes().getLength() == 0) {
				return fresh ? null : "";
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(doc), new StreamResult(writer));
			return writer.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
