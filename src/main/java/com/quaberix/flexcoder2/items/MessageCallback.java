/*
 * Handles each text frame from the chat WebSocket. The frame is built into a Message and passed to
 * storeMessage before the null check, then dispatched on its code. Only MSG_SEND records
 * lastMessage, notifies, sends a receipt and fires onMessage. LOGOUT calls handleLogout, while
 * MSG_RECEIVED, ACK and other codes do nothing further. Any exception is swallowed.
 */
package com.quaberix.flexcoder2.items;

import com.elrorix.chat.Message;
import com.elrorix.chat.MessageCode;
import com.koushikdutta.async.http.WebSocket;

final class MessageCallback implements WebSocket.StringCallback {
    final ChatView chatView;

    MessageCallback(ChatView chatView) {
        this.chatView = chatView;
    }

    @Override
    public final void onStringAvailable(String payload) {
        try {
            Message message = Message.build(payload);
            chatView.storeMessage(message, false);
            if (message == null) {
                return;
            }
            if (message.code.compareTo(MessageCode.MSG_RECEIVED) == 0) {
                return;
            }
            if (message.code.compareTo(MessageCode.MSG_SEND) == 0) {
                ChatView.lastMessage = message;
                chatView.notifyMessage(message);
                chatView.sendReceipt(message);
                chatView.fireEvent(EventList.onMessage);
            } else if (message.code.compareTo(MessageCode.ACK) == 0) {
                return;
            } else if (message.code.compareTo(MessageCode.LOGOUT) == 0) {
                chatView.handleLogout();
            }
        } catch (Exception e) {
        }
    }
}
