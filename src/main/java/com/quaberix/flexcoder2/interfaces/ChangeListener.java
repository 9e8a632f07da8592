package com.quaberix.flexcoder2.interfaces;

import com.quaberix.flexcoder2.items.WidgetBase;

/**
 * Told when a widget changes or is clicked.
 */
public interface ChangeListener {
	void onChanged(WidgetBase widget);
}
