package com.quaberix.flexcoder2.items;

import com.koushikdutta.async.callback.CompletedCallback;

/**
 * Told when the chat websocket's stream ends; the handling runs on ChatView's handler.
 */
final class SocketEndCallback implements CompletedCallback {
	final ChatView chatView;

	SocketEndCallback(ChatView chatView) {
		this.chatView = chatView;
	}

	@Override
	public final void onCompleted(Exception ex) {
		chatView.postConnectionEnded();
	}
}
