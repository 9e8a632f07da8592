// Stand-in for the async websocket client library's connect callback (not served): exactly one of
// ex and response is set once the connection has opened or failed.
package com.async.http.client;

public interface ResultCallback {
	void onCompleted(Exception ex, HttpResponse response);
}
