package com.quaberix.flexcoder2.interfaces;

/**
 * Callbacks of a server request: connection status, returned body, or failure.
 */
public interface ResponseListener {
	void onError(Exception ex, boolean isCertificateError);

	void onHttpConnect(String url);

	void onReturn(byte[] response);
}
