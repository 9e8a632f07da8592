/*
 * Keeps a parameter both in fields and in a four-slot Vector: name at 0, type at 1, value binding
 * at 2 and changed flag at 3. The getters read the Vector slots, not the fields. setValues keeps
 * both in step, while setValueItem and markChanged change only the slots. readXml fills the item
 * from a PARAM element, and writeXml writes the same shape with the value as CDATA.
 */
package com.quaberix.flexcoder2.datasource;

import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.managers.CacheManager;

import java.util.Vector;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

//
// Class: ParamItem
//
public final class ParamItem extends Vector {

	private int id;
	private String name;
	private String type;
	private String value;
	private boolean changed;

	/**
	 * constructs an empty param item
	 */
	public ParamItem() {
		setValues(-1, "", "", "", false);
	}

	/**
	 * @param item
	 */
	public ParamItem(final ParamItem item) {
		// The changed flag is read from slot 3 as a Boolean, and the value slot is then replaced
		// with a new binding built from the source's binding.
		setValues(item.id, item.getName(), item.getType(), "", ((Boolean) item.get(3)).booleanValue());
		if (item.getValueItem() != null)
			setValueItem(new InputBinding(item.getValueItem()));

	}

	/**
	 * @param id
	 * @param name
	 * @param type
	 * @param value
	 * @param changed
	 */
	private void setValues(final int id, final String name, final String type, final String value, final boolean changed) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.value = value;
		this.changed = changed;
		// Clearing first keeps the slot order 0 to 3 even when the item is already populated, and
		// the boolean is autoboxed into slot 3.
		super.removeAllElements();
		super.add(name);
		super.add(type);
		super.add(new InputBinding(value));
		super.add(changed);
	}

	/**
	 * A plain String found in slot 2 is wrapped in a new binding; anything else is cast.
	 */
	private InputBinding getValueItem() {
		final Object obj = get(2);
		if (obj instanceof String)
			return new InputBinding((String) obj);
		return (InputBinding) get(2);
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return (String) get(0);
	}

	/**
	 * Writes param item xml element
	 *
	 * @param doc
	 * @param parent
	 * @return reference to appended child
	 */
	public Element writeXml(final Document doc, final Element parent) {
		final Element el = doc.createElement("PARAM");
		el.setAttribute("Id", "" + id);
		el.setAttribute("Name", getName());
		el.setAttribute("Type", getType());
		// Any exception, such as a null binding, is swallowed, so the PARAM element is still
		// appended but without its CDATA value.
		try {
			final String displayValue = getValueItem().getDisplayValue();
			String keyPath, path;
			// For example, "[*!abc" caches the key "[*!abc" with the path "abc". A null value is
			// still written as the text null by the concatenation below.
			if (null != displayValue && displayValue.startsWith("[*!")) {
				keyPath = displayValue.substring(3);
				path = displayValue.substring(3);

				final CacheManager cacheMgr = CacheManager.getInstance();
				cacheMgr.put(("[*!" + keyPath), path);
			}
			// serialize value as CDATA
			el.appendChild(doc.createCDATASection("" + displayValue));

		} catch (final Exception e) {
		}
		parent.appendChild(el);
		return el;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	public void setValueItem(final InputBinding value) {
		// Removing and re-adding at index 2 keeps the changed flag at slot 3, which needs at least
		// three slots, as every constructor provides.
		remove(2);
		add(2, value);
	}

	/**
	 * Populates this object reading data from given xml element
	 *
	 * @param item
	 */
	public void readXml(final Node item) {
		// Id is required and must parse as an int, while Name, Value and Type default to empty.
		id = Integer.parseInt(item.getAttributes().getNamedItem("Id").getNodeValue());
		String name = "";
		if (null != item.getAttributes().getNamedItem("Name"))
			name = item.getAttributes().getNamedItem("Name").getNodeValue();
		String value = "";
		if (null != item.getAttributes().getNamedItem("Value"))
			value = item.getAttributes().getNamedItem("Value").getNodeValue();
		String type = "";
		if (null != item.getAttributes().getNamedItem("Type"))
			type = item.getAttributes().getNamedItem("Type").getNodeValue();

		try {
			// Only the first child is checked, so whitespace before the CDATA leaves the Value
			// attribute in place.
			final Node node = item.getChildNodes().item(0);
			if (node instanceof CDATASection) {
				value = ((CDATASection) node).getData();
			}

		} catch (final Exception ex) {
			ex.printStackTrace();
		}

		// set param items data
		setValues(id, name, type, value, false);
	}

	/**
	 * @return the value as String
	 */
	public String getValue() {
		return getValueItem().getDisplayValue();
	}

	public String getType() {
		return (String) get(1);
	}

	/**
	 * Only slot 3 is updated; the changed field keeps its earlier value.
	 */
	public void markChanged() {
		remove(3);
		add(3, Boolean.valueOf(true));
	}
}
