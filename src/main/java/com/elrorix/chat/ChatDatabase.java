package com.elrorix.chat;

import android.content.ContentValues;

import com.quaberix.flexcoder2.managers.DatabaseManager;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The local message store, in DatabaseManager's MESSAGES table: ID = the message's ack_s, OWNER =
 * the chat it belongs to (the receiver for own messages and for group messages, the sender for
 * other incoming ones), DATA = the message's JSON.
 */
public final class ChatDatabase {
	private static ChatDatabase instance;

	/** Statuses that arrived before their message was stored, by ack_s. */
	private final Hashtable<String, String> earlyStatus = new Hashtable<String, String>();

	public static synchronized ChatDatabase getInstance() {
		if (instance == null)
			instance = new ChatDatabase();
		return instance;
	}

	/**
	 * Stores a MSG_SEND message (or rewrites it when it is already stored); an ACK or MSG_RECEIVED
	 * raises the status of the stored message with that ack_s. Anything else, and null, is ignored.
	 */
	public synchronized void addMessage(Message message, boolean isLocal) {
		if (message == null)
			return;
		message.build();
		if (MessageCode.MSG_SEND.compareTo(message.code) == 0) {
			String status = earlyStatus.remove(message.ack_s);
			if (status != null && isHigher(status, message.getStatus()))
				message.setStatus(status);
			ContentValues values = new ContentValues();
			values.put("ID", message.ack_s);
			values.put("OWNER", ownerOf(message, isLocal));
			values.put("DATA", message.toString());
			if (DatabaseManager.getInstance().insertMessage(values, null) == -1) {
				// Already stored: a status the stored copy reached meanwhile is kept, unless this
				// copy failed.
				String data = DatabaseManager.getInstance().loadMessageData(message.ack_s);
				if (data != null && message.getStatus().compareTo("-1") != 0) {
					Message stored = new Message(data);
					stored.build();
					if (isHigher(stored.getStatus(), message.getStatus()))
						message.setStatus(stored.getStatus());
					values.put("DATA", message.toString());
				}
				DatabaseManager.getInstance().updateMessage(values, "ID=?", new String[] { message.ack_s });
			}
		} else if (MessageCode.ACK.compareTo(message.code) == 0)
			raiseStatus(message.ack_s, "1");
		else if (MessageCode.MSG_RECEIVED.compareTo(message.code) == 0)
			raiseStatus(message.ack_s, "2");
	}

	public synchronized void deleteMessage(Message message, boolean isLocal) {
		DatabaseManager.getInstance().deleteMessages("ID=? AND OWNER=?",
				new String[] { message.ack_s, ownerOf(message, isLocal) });
	}

	public Vector<Message> getMessages(String chatId) {
		return DatabaseManager.getInstance().loadMessagesByOwner(chatId);
	}

	private void raiseStatus(String ack, String status) {
		if (ack == null)
			return;
		String data = DatabaseManager.getInstance().loadMessageData(ack);
		if (data == null) {
			earlyStatus.put(ack, status);
			return;
		}
		Message stored = new Message(data);
		stored.build();
		if (!isHigher(status, stored.getStatus()))
			return;
		stored.setStatus(status);
		ContentValues values = new ContentValues();
		values.put("DATA", stored.toString());
		DatabaseManager.getInstance().updateMessage(values, "ID=?", new String[] { ack });
	}

	private static boolean isHigher(String status, String current) {
		try {
			return Integer.parseInt(status) > Integer.parseInt(current);
		} catch (Exception ex) {
			return true;
		}
	}

	private static String ownerOf(Message message, boolean isLocal) {
		if (isLocal || message.receiver.startsWith("G"))
			return message.receiver;
		return message.getSender();
	}
}
