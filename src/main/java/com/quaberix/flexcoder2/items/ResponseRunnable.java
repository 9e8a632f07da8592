package com.quaberix.flexcoder2.items;

import com.koushikdutta.async.http.WebSocket;

/**
 * Carries the opened websocket to ChatView.onSocketConnected when the handler runs it.
 */
final class ResponseRunnable implements Runnable {
    final WebSocket response;
    final ResponseCallback listener;

    ResponseRunnable(ResponseCallback listener, WebSocket response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public final void run() {
        listener.chatView.onSocketConnected(response);
    }
}
