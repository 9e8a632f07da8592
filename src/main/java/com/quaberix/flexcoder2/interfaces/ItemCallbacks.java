package com.quaberix.flexcoder2.interfaces;

import android.view.MenuItem;

/**
 * Receives the selected entry of a context menu.
 */
public interface ItemCallbacks {
	boolean onMenuItemSelected(MenuItem item);
}
