package com.quaberix.flexcoder2.items;

/**
 * Reloads the current chat's messages into the list and scrolls to the newest one.
 */
final class RefreshTask implements Runnable {
	final ChatView chatView;

	RefreshTask(ChatView chatView) {
		this.chatView = chatView;
	}

	@Override
	public final void run() {
		chatView.adapter.loadMessages(chatView.receiver);
		chatView.adapter.notifyDataSetChanged();
		chatView.messageList.setSelection(chatView.adapter.getCount() - 1);
	}
}
