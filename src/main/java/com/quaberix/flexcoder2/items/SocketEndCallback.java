package com.quaberix.flexcoder2.items;

/**
 * Told when the chat websocket's stream ends; the handling runs on ChatView's handler.
 */
final class SocketEndCallback implements com.b.a.a.a {
	final ChatView chatView;

	SocketEndCallback(ChatView chatView) {
		this.chatView = chatView;
	}

	@Override
	public final void onCompleted(Exception ex) {
		chatView.postConnectionEnded();
	}
}
