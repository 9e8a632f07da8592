package com.quaberix.flexcoder2.items;

/**
 * The chat websocket has ended: a socket that is no longer open is dropped, so the next ping or
 * send connects again. A socket opened meanwhile is kept.
 */
final class ConnectionEndedTask implements Runnable {
	final ChatView chatView;

	ConnectionEndedTask(ChatView chatView) {
		this.chatView = chatView;
	}

	@Override
	public final void run() {
		if (chatView.socket != null && !chatView.socket.isOpen())
			chatView.socket = null;
	}
}
