package com.quaberix.flexcoder2.interfaces;

/**
 * Touch states of a cell (touch image view) reported to its grid.
 */
public interface CellListener {
	void onStart();

	void onStop();

	void onResume();

	void onPause();

	void onRefresh();

	void onReset();
}
