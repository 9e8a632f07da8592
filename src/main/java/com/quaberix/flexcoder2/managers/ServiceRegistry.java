package com.quaberix.flexcoder2.managers;

import com.quaberix.flexcoder2.datasource.WebService;
import com.quaberix.flexcoder2.tools.Utilities;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Registry of the web services of the app definition and their methods.
 */
public final class ServiceRegistry {
	private static ServiceRegistry instance;

	private Vector<WebService> services = new Vector<WebService>();

	private ServiceRegistry() {
	}

	public static synchronized ServiceRegistry getInstance() {
		if (Utilities.isNull(instance)) {
			instance = new ServiceRegistry();
		}
		return instance;
	}

	/** The service with the given id, or null. */
	public final WebService findById(int wsId) {
		for (int i = 0; i < services.size(); i++) {
			WebService ws = services.elementAt(i);
			if (ws.getId() == wsId) {
				return ws;
			}
		}
		return null;
	}

	/** The service that owns the method with the given id, or null. */
	public final WebService findByKey(int methodId) {
		for (int i = 0; i < services.size(); i++) {
			WebService ws = services.elementAt(i);
			if (ws.findMethod(methodId) != null) {
				return ws;
			}
		}
		return null;
	}

	/**
	 * Reads a web-services section: each child is one service with Id, Name, Description (its
	 * URL) and IsSoap ("1" for a SOAP service), and its children are the methods. A service read
	 * again replaces the earlier one.
	 */
	public final void loadFromXml(Node node) {
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			int id = Integer.parseInt(child.getAttributes().getNamedItem("Id").getNodeValue());
			String name = attribute(child, "Name", null);
			String description = attribute(child, "Description", "");
			boolean isSoap = "1".equals(attribute(child, "IsSoap", "0"));
			WebService ws = new WebService(id, name, description, isSoap);
			ws.readXml(child);
			WebService old = findById(id);
			if (old != null) {
				services.remove(old);
			}
			services.add(ws);
		}
	}

	private static String attribute(Node node, String name, String defaultValue) {
		Node attr = node.getAttributes().getNamedItem(name);
		return attr != null ? attr.getNodeValue() : defaultValue;
	}
}
