package com.quaberix.flexcoder2.items;

import android.view.View;

/**
 * Runs on the UI thread after setVisible: the widget shows when it and its layout group are
 * visible. Hidden, it keeps its space when it is an occupier, and frees it otherwise.
 */
final class ViewUpdater implements Runnable {
	final WidgetBase owner;

	ViewUpdater(WidgetBase owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (owner.visible && owner.areParentLayoutsVisible()) {
			owner.setVisibility(View.VISIBLE);
		} else {
			owner.setVisibility(owner.occupier ? View.INVISIBLE : View.GONE);
		}
	}
}
