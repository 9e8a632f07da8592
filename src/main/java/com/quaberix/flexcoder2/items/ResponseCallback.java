package com.quaberix.flexcoder2.items;

import com.async.http.client.HttpResponse;
import com.async.http.client.ResultCallback;

/**
 * An exception is only logged, a null response counts as a connection failure, and only a real
 * response is handled.
 */
final class ResponseCallback implements ResultCallback {
    final ChatView chatView;

    ResponseCallback(ChatView chatView) {
        this.chatView = chatView;
    }

    @Override
    public final void onCompleted(Exception e, HttpResponse response) {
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
