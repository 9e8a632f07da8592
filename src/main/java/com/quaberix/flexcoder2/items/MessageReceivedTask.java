package com.quaberix.flexcoder2.items;

/**
 * Shows a received message: the list is reloaded.
 */
final class MessageReceivedTask implements Runnable {
	final ChatView chatView;

	MessageReceivedTask(ChatView chatView) {
		this.chatView = chatView;
	}

	@Override
	public final void run() {
		chatView.requestRefresh();
	}
}
