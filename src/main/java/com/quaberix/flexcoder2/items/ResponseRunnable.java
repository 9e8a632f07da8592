package com.quaberix.flexcoder2.items;

import com.async.http.client.HttpResponse;

/**
 * Carries the opened websocket to ChatView.onSocketConnected when the handler runs it.
 */
final class ResponseRunnable implements Runnable {
    final HttpResponse response;
    final ResponseCallback listener;

    ResponseRunnable(ResponseCallback listener, HttpResponse response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public final void run() {
        listener.chatView.onSocketConnected(response);
    }
}
