/*
 * Holds an ordered list of filter items read from the FILTERITEM children of an XML element, and
 * writes them back under a parent element that is tagged with the group id.
 */
package com.quaberix.flexcoder2.datasource;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class FilterGroup {
	// supported operator list
	public static String[] operators = { "=", "<>", "<", "<=", ">", ">=", "like", "beginWith", "endWith" };

	private int id;
	private Vector items;

	public FilterGroup(final int groupId) {
		id = groupId;
		items = new Vector();
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	public void writeXml(final Document doc, final Element parent) {
		parent.setAttribute("Id", "" + id);

		if (items != null) {
			for (int i = 0; i < items.size(); i++) {

				FilterItem item = (FilterItem) items.elementAt(i);
				if (item != null) {
					item.writeXml(doc, parent);
				}
			}
		}
	}

	/**
	 * Appends to any items already held, so reading the same element twice keeps both sets.
	 */
	public void readXml(final Node node) {
		// read child objects
		final NodeList children = node.getChildNodes();

		Node child;

		for (int i = 0; i < children.getLength(); i++) {

			child = children.item(i);

			// search for filter items
			if (child.getNodeName().compareTo("FILTERITEM") == 0) {
				// The index passed is the position among all child nodes, text nodes included, so
				// it need not match the count of filters read so far.
				FilterItem item = new FilterItem(i);
				item.readXml(child);

				// create parameter list if needed
				if (items == null)
					items = new Vector();

				items.add(item);
			}
		}
	}

	/**
	 * @return the items
	 */
	public Vector getItems() {
		return items;
	}

}
