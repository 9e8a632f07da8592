package com.quaberix.flexcoder2.items;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

/**
 * An exception is only logged, a null response counts as a connection failure, and only a real
 * response is handled.
 */
final class ResponseCallback implements AsyncHttpClient.WebSocketConnectCallback {
    final ChatView chatView;

    ResponseCallback(ChatView chatView) {
        this.chatView = chatView;
    }

    @Override
    public final void onCompleted(Exception e, WebSocket response) {
        if (e != null) {
            e.printStackTrace();
        } else if (response == null) {
            chatView.isGone();
        } else {
            // Handling is posted to chatView.handler so it runs on that handler's thread.
            chatView.handler.post(new ResponseRunnable(this, response));
        }
    }
}
