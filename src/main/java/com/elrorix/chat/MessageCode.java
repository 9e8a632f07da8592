package com.elrorix.chat;

/**
 * Codes of the chat protocol, carried in a message's "code" field:
 * MSG_SEND a message to deliver (client to server, and server to the receiving clients);
 * ACK the server took the message with that ack_s; MSG_RECEIVED the receiver got the message with
 * that ack_s (sent by the receiver, relayed by the server to the sender); PING keep-alive;
 * UNREAD_LIST ask the server to send the messages still waiting for this device (it sends one
 * MSG_SEND frame each); LOGOUT the server ended this device's session.
 */
public final class MessageCode {
	public static final String MSG_SEND = "MSG_SEND";
	public static final String MSG_RECEIVED = "MSG_RECEIVED";
	public static final String ACK = "ACK";
	public static final String PING = "PING";
	public static final String UNREAD_LIST = "UNREAD_LIST";
	public static final String LOGOUT = "LOGOUT";

	private MessageCode() {
	}
}
