package com.quaberix.flexcoder2.interfaces;

/**
 * Callbacks of a server request: connection status, returned body, or failure.
 */
public interface ResponseListener {
	void onError(Exception ex, boolean flag);

	void onHttpConnect(String message);

	void onReturn(byte[] response);
}
