/*
 * Keeps the Delay and Period settings, 0 and 1000 unless the page XML or setProperty changes them,
 * and hands them with the widget itself to a PeriodicTimer whose callback is onTick. The timer is
 * made on the first refresh and reused after that, so clear before any refresh does nothing.
 * getProperty reports both settings as decimal strings, and appendPropertiesXml writes them back.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;

import com.quaberix.flexcoder2.interfaces.TickListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Timer widget, no UI. The Tick action (refresh) starts it: after Delay ms, then every Period ms,
 * it fires On Loop on the UI thread. The Clear action (clear) stops it, and so does hiding its
 * page.
 */
public final class TimerItem extends WidgetBase implements TickListener {
	private int delay = 0;
	private int period = 1000;
	private PeriodicTimer timer;

	public TimerItem(Context context, PageView parent, int id) {
		super(context, parent, id);
		type = TYPE_TIMER;
	}

	/**
	 * (Re)starts the ticks.
	 */
	public final void refresh() {
		if (timer == null) {
			timer = new PeriodicTimer();
		}
		// The ints are passed by value, so a Delay or Period change after a start only takes
		// effect on the next refresh.
		timer.startTimer(delay, period, this);
	}

	/**
	 * Stops the ticks.
	 */
	public final void clear() {
		if (timer != null) {
			timer.cancelTimer();
		}
	}

	@Override
	public final void onTick() {
		fireEvent(EventList.onLoop);
	}

	@Override
	public final void onHide() {
		clear();
		super.onHide();
	}

	/**
	 * Parses the trimmed value as a decimal int, so " 250 " gives 250. Other keys return false so
	 * that the caller can hand them to the base class.
	 */
	private boolean applySetting(String key, String value) {
		if (key.compareTo(KEY_DELAY) == 0) {
			delay = Integer.parseInt(value.trim());
		} else if (key.compareTo(KEY_PERIOD) == 0) {
			period = Integer.parseInt(value.trim());
		} else {
			return false;
		}
		return true;
	}

	@Override
	public final void readPropertyNode(Node item) {
		NodeList list = item.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node l = list.item(i);
			if (l.getNodeName().compareTo("PROPERTY") == 0) {
				String key = l.getAttributes().getNamedItem("Name").getNodeValue();
				String value = l.getAttributes().getNamedItem("Value").getNodeValue();
				// Each non-timer PROPERTY node goes to the base on its own, which is why l is
				// passed and not item.
				if (!applySetting(key, value)) {
					super.readPropertyNode(l);
				}
			}
		}
	}

	@Override
	public final boolean setProperty(String key, String value) {
		// Delay and Period are tried only when the base class does not take the key.
		if (!super.setProperty(key, value)) {
			return applySetting(key, value);
		}
		return false;
	}

	@Override
	public final String getProperty(String key) {
		String value = super.getProperty(key);
		if (value == null) {
			if (key.compareTo(KEY_DELAY) == 0) {
				value = "" + delay;
			} else if (key.compareTo(KEY_PERIOD) == 0) {
				value = "" + period;
			}
		}
		return value;
	}

	@Override
	public final Element appendPropertiesXml(Document document, Element parentElement) {
		// The two settings are added to the list element that the base class returns.
		Element list = super.appendPropertiesXml(document, parentElement);
		Element property = document.createElement("PROPERTY");
		property.setAttribute("Name", KEY_DELAY);
		property.setAttribute("Value", "" + delay);
		list.appendChild(property);
		property = document.createElement("PROPERTY");
		property.setAttribute("Name", KEY_PERIOD);
		property.setAttribute("Value", "" + period);
		list.appendChild(property);
		return list;
	}
}
