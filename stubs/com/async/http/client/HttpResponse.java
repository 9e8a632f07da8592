// Stand-in for the websocket type of the async websocket client library the chat widget was built
// against (not served). It hands on to the served Java-WebSocket client (org.java_websocket).
// The one-letter members are the names the callers use: h() = is open, a(String) = send text,
// a(StringCallback) = text callback, a(a) = closed callback, b(a) = end callback, d() = close.
package com.async.http.client;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

public class HttpResponse {
	private final Client client;
	private final ResultCallback connectCallback;
	private volatile StringCallback stringCallback;
	private volatile com.b.a.a.a closedCallback;
	private volatile com.b.a.a.a endCallback;
	private volatile boolean opened = false;
	/** Text that arrived before a text callback was set; handed on when one is set. */
	private final List<String> pending = new ArrayList<String>();

	public HttpResponse(URI uri, ResultCallback connectCallback) {
		this.connectCallback = connectCallback;
		this.client = new Client(uri);
	}

	/** Starts the connection on the client's own thread; the connect callback reports the result. */
	public final void connect() {
		client.connect();
	}

	public final boolean h() {
		return client.isOpen();
	}

	public final void a(String text) {
		client.send(text);
	}

	public final void a(StringCallback callback) {
		List<String> early;
		synchronized (pending) {
			stringCallback = callback;
			if (callback == null)
				return;
			early = new ArrayList<String>(pending);
			pending.clear();
		}
		for (String text : early)
			callback.onStringAvailable(text);
	}

	public final void a(com.b.a.a.a callback) {
		closedCallback = callback;
	}

	public final void b(com.b.a.a.a callback) {
		endCallback = callback;
	}

	public final void d() {
		client.close();
	}

	private final class Client extends WebSocketClient {
		Client(URI uri) {
			super(uri);
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
			opened = true;
			if (connectCallback != null)
				connectCallback.onCompleted(null, HttpResponse.this);
		}

		@Override
		public void onMessage(String message) {
			StringCallback callback;
			synchronized (pending) {
				callback = stringCallback;
				if (callback == null) {
					pending.add(message);
					return;
				}
			}
			callback.onStringAvailable(message);
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
			if (!opened)
				return;
			Exception ex = code == CloseFrame.NORMAL ? null : new Exception("closed: " + code + " " + reason);
			com.b.a.a.a closed = closedCallback;
			if (closed != null)
				closed.onCompleted(ex);
			com.b.a.a.a end = endCallback;
			if (end != null)
				end.onCompleted(ex);
		}

		@Override
		public void onError(Exception ex) {
			// Before the open an error is the connect result; later ones end in onClose.
			if (!opened && connectCallback != null)
				connectCallback.onCompleted(ex, null);
		}
	}
}
