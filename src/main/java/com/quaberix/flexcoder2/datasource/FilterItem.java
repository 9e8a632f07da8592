package com.quaberix.flexcoder2.datasource;

import com.quaberix.flexcoder2.items.InputBinding;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// filter parameter list item. values comprises of name, type and state binding
// also contains methods to read and write from/to xml
public final class FilterItem extends Vector {

	/**
	 * Slots are 0 name, 1 type, 2 value binding, filled only by readXml.
	 */
	private int index;

	public FilterItem(final int itemIndex) {
		index = itemIndex;
	}

	public String getName() {
		return (String) get(0);
	}

	public void writeXml(final Document doc, final Element parent) {
		// param entry
		final Element el = doc.createElement("FILTERITEM");

		el.setAttribute("Name", getName());
		el.setAttribute("Type", getType());

		final InputBinding cmp = getValueItem();
		if (cmp != null) {
			final Element data = doc.createElement("DATA");
			el.appendChild(data);
			cmp.writeXml(doc, data);
		}

		parent.appendChild(el);
	}

	/**
	 * Name and Type are required attributes.
	 */
	public void readXml(final Node node) {
		// set parameter name from server side value
		final String name = node.getAttributes().getNamedItem("Name").getNodeValue();
		String type = node.getAttributes().getNamedItem("Type").getNodeValue();
		// create binding from server side data
		final NodeList children = node.getChildNodes();

		Node child;
		for (int i = 0; i < children.getLength(); i++) {
			child = children.item(i);
			// Slots are set only when a DATA child exists, and the last one wins. Without one the
			// item stays empty and the getters throw.
			if (child.getNodeName().compareTo("DATA") == 0) {
				final InputBinding val = new InputBinding();
				val.readXml(child);

				super.removeAllElements();
				super.add(name);
				super.add(type);
				super.add(val);
			}
		}
	}

	public String getType() {
		return (String) get(1);
	}

	/**
	 * A plain String gets a fresh binding each call, so edits to it are not stored.
	 */
	public InputBinding getValueItem() {
		final Object obj = get(2);

		// plain string values are wrapped in a binding
		if (obj instanceof String)
			return new InputBinding((String) obj);

		return (InputBinding) obj;
	}

	@Override
	public String toString() {
		return getName();
	}
}
