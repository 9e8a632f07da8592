package com.quaberix.flexcoder2.items;

import com.koushikdutta.async.callback.CompletedCallback;

/**
 * Told when the chat websocket closes; the handling runs on ChatView's handler.
 */
final class SocketClosedCallback implements CompletedCallback {
	final ChatView chatView;

	SocketClosedCallback(ChatView chatView) {
		this.chatView = chatView;
	}

	@Override
	public final void onCompleted(Exception ex) {
		chatView.postConnectionClosed();
	}
}
