package com.quaberix.flexcoder2.items;

/**
 * Reloads the current chat's messages after a delete, keeping the list where it was.
 */
final class ReloadInPlaceTask implements Runnable {
	final ChatView chatView;

	ReloadInPlaceTask(ChatView chatView) {
		this.chatView = chatView;
	}

	@Override
	public final void run() {
		int first = chatView.messageList.getFirstVisiblePosition();
		chatView.adapter.loadMessages(chatView.receiver);
		chatView.adapter.notifyDataSetChanged();
		chatView.messageList.setSelection(first);
	}
}
