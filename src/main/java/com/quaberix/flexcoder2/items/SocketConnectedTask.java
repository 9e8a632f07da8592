package com.quaberix.flexcoder2.items;

import com.koushikdutta.async.http.WebSocket;

/**
 * Carries the opened websocket to ChatView.onSocketConnected when the handler runs it.
 */
final class SocketConnectedTask implements Runnable {
    final WebSocket webSocket;
    final SocketConnectCallback callback;

    SocketConnectedTask(SocketConnectCallback callback, WebSocket webSocket) {
        this.callback = callback;
        this.webSocket = webSocket;
    }

    @Override
    public final void run() {
        callback.chatView.onSocketConnected(webSocket);
    }
}
