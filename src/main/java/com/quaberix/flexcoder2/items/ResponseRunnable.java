package com.quaberix.flexcoder2.items;

import com.async.http.client.HttpResponse;

/**
 * Carries one HTTP response to ChatView.handleResponse when the handler runs it.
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
        listener.chatView.handleResponse(response);
    }
}
