// Stand-in for the async websocket client library's text-frame callback (not served).
package com.async.http.client;

public interface StringCallback {
	void onStringAvailable(String payload);
}
