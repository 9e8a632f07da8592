// Stand-in for the client object of the async websocket client library the chat widget was built
// against (not served): a() = the shared default client, a(url, callback) = open a websocket to url
// and report it (or the failure) to callback. The connection itself is the served Java-WebSocket.
package com.b.a.c;

import java.net.URI;

import com.async.http.client.HttpResponse;
import com.async.http.client.ResultCallback;

public final class a_2 {
	private static a_2 defaultInstance;

	public static synchronized a_2 a() {
		if (defaultInstance == null)
			defaultInstance = new a_2();
		return defaultInstance;
	}

	public final void a(String url, ResultCallback callback) {
		HttpResponse socket;
		try {
			socket = new HttpResponse(new URI(url), callback);
		} catch (Exception ex) {
			callback.onCompleted(ex, null);
			return;
		}
		socket.connect();
	}
}
