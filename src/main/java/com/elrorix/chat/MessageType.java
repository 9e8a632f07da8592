package com.elrorix.chat;

/**
 * Content type of a chat message; the value is what travels in the message's "type" field.
 */
public enum MessageType {
	TXT, IMG, MAP, VID, AUD, CON;

	public String getValue() {
		return name();
	}
}
