package com.quaberix.flexcoder2.interfaces;

/**
 * Receives messages that DynamicActivity dispatches.
 */
public interface ItemListener {
	void onMessage(String message);
}
