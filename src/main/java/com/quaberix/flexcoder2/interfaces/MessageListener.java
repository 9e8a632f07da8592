package com.quaberix.flexcoder2.interfaces;

/**
 * Receives messages that DynamicActivity dispatches.
 */
public interface MessageListener {
	void onMessage(String message);
}
