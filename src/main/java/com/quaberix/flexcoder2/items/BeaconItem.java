/*
 * Beacon widget that stores itself in the static instance field each time one is constructed.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;

public final class BeaconItem extends WidgetBase {
	
	public static BeaconItem instance = null;
	
	public BeaconItem(Context pContext, PageView pParent) {
		super(pContext, pParent, 9);
		type = TYPE_SYSTEM_BEACON;
		instance = this;
	}
}
