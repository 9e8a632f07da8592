package com.quaberix.flexcoder2.items;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

/**
 * An exception is only logged, a null socket counts as a connection failure, and only a real
 * socket is handled.
 */
final class SocketConnectCallback implements AsyncHttpClient.WebSocketConnectCallback {
    final ChatView chatView;

    SocketConnectCallback(ChatView chatView) {
        this.chatView = chatView;
    }

    @Override
    public final void onCompleted(Exception e, WebSocket webSocket) {
        if (e != null) {
            e.printStackTrace();
        } else if (webSocket == null) {
            chatView.reconnect();
        } else {
            // Handling is posted to chatView.handler so it runs on that handler's thread.
            chatView.handler.post(new SocketConnectedTask(this, webSocket));
        }
    }
}
