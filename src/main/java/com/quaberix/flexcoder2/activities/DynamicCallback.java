package com.quaberix.flexcoder2.activities;

/**
 * Callback the shake listener uses to ask the activity to fire the home page's shake event.
 */
public interface DynamicCallback {
	void onShake();
}
