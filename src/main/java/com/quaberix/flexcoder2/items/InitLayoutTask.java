package com.quaberix.flexcoder2.items;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elrorix.chat.Message;
import com.elrorix.chat.MessageListAdapter;
import com.elrorix.chat.MessageType;
import com.quaberix.flexcoder2.activities.DynamicActivity;

/**
 * Builds the chat screen on the UI thread: the message list on top and, along the bottom, the chat
 * box background with the attachment button, the input box and the send button. The buttons share
 * ChatView's image sources, so the property readers reach them. A long press on a message opens its
 * menu; a tap on an audio message plays it, or stops it while it plays.
 */
final class InitLayoutTask implements Runnable, AdapterView.OnItemLongClickListener,
		AdapterView.OnItemClickListener {
	final ChatView chatView;

	InitLayoutTask(ChatView chatView) {
		this.chatView = chatView;
	}

	@Override
	public final void run() {
		int rowHeight = DynamicActivity.activityInstance.scaleWidth(chatView.rowHeight);
		int iconSize = DynamicActivity.activityInstance.scaleWidth(chatView.iconSize);
		int spacing = DynamicActivity.activityInstance.scaleWidth(chatView.spacing);
		int iconMargin = (rowHeight - iconSize) / 2;

		// Chat box background along the bottom row
		chatView.chatBox = new ImageItem(WidgetBase.appContext, chatView.parent, -1);
		chatView.chatBox.resourceId = chatView.chatboxImage;
		chatView.chatBox.setSize(chatView.width, rowHeight);
		RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, rowHeight);
		boxParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		chatView.addView(chatView.chatBox, boxParams);

		// Attachment button at the left of the row
		chatView.attachButton = new ImageButtonItem(WidgetBase.appContext, chatView.parent, -1);
		chatView.attachButton.normalImage = chatView.attachNormalImage;
		chatView.attachButton.selectedImage = chatView.attachSelectedImage;
		chatView.attachButton.setSize(iconSize, iconSize);
		chatView.attachButton.setListener(chatView);
		RelativeLayout.LayoutParams attachParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
		attachParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		attachParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		attachParams.setMargins(spacing, 0, 0, iconMargin);
		chatView.addView(chatView.attachButton, attachParams);

		// Send button at the right of the row
		chatView.sendButton = new ImageButtonItem(WidgetBase.appContext, chatView.parent, -1);
		chatView.sendButton.normalImage = chatView.sendNormalImage;
		chatView.sendButton.selectedImage = chatView.sendSelectedImage;
		chatView.sendButton.setSize(iconSize, iconSize);
		chatView.sendButton.setListener(chatView);
		RelativeLayout.LayoutParams sendParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
		sendParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		sendParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		sendParams.setMargins(0, 0, spacing, iconMargin);
		chatView.addView(chatView.sendButton, sendParams);

		// Input box between the two buttons
		chatView.inputBox = new TextItem(WidgetBase.appContext, chatView.parent, -1);
		chatView.inputBox.setSize(chatView.width - 2 * (iconSize + 2 * spacing), rowHeight - 2 * spacing);
		// The edit field was made at the default (screen) width; it fills the box instead.
		chatView.inputBox.editText.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
		if (chatView.editboxCssId != -1)
			chatView.inputBox.setCssId(chatView.editboxCssId);
		RelativeLayout.LayoutParams inputParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, rowHeight - 2 * spacing);
		inputParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		inputParams.addRule(RelativeLayout.RIGHT_OF, chatView.attachButton.getId());
		inputParams.addRule(RelativeLayout.LEFT_OF, chatView.sendButton.getId());
		inputParams.setMargins(spacing, 0, spacing, spacing);
		chatView.addView(chatView.inputBox, inputParams);

		// Message list above the row
		chatView.messageList = new ListView(WidgetBase.appContext);
		chatView.messageList.setDivider(null);
		chatView.adapter = new MessageListAdapter(WidgetBase.appContext, chatView.receiver);
		chatView.messageList.setAdapter(chatView.adapter);
		chatView.messageList.setOnItemLongClickListener(this);
		chatView.messageList.setOnItemClickListener(this);
		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		listParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		listParams.addRule(RelativeLayout.ABOVE, chatView.chatBox.getId());
		chatView.addView(chatView.messageList, listParams);

		ChatView.loadKeyboardHeight();
		chatView.bindListeners();
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		chatView.showMessageMenu(position);
		return true;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Message message = (Message) chatView.adapter.getItem(position);
		message.build();
		if (message.getType().compareTo(MessageType.AUD.getValue()) == 0) {
			if (message.equals(Message.activeMessage))
				Message.stopPlaying();
			else
				message.play();
			chatView.rebindVisibleRows();
		}
	}
}
