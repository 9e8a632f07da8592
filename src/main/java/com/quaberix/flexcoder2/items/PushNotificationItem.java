package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.os.Bundle;

/**
 * System item "SYSTEM PUSH NOTIFICATION" (fixed id 5): holds the extras of the last push
 * notification the app was opened or reached with. Message and Param are its two values.
 */
public final class PushNotificationItem extends WidgetBase {
	public static PushNotificationItem instance = null;
	private String message = "";
	private String param = "";

	public PushNotificationItem(Context context, PageView parent) {
		super(context, parent, 5);
		type = TYPE_SYSTEM_PUSH_NOTIFICATION;
		instance = this;
	}

	/**
	 * Null extras, or extras without a key, clear that value.
	 */
	public final void load(Bundle extras) {
		message = extras != null ? extras.getString("message", "") : "";
		param = extras != null ? extras.getString("param", "") : "";
	}

	public final String getMessage() {
		return message;
	}

	@Override
	public final String getProperty(String key) {
		String value = super.getProperty(key);
		if (value == null) {
			if (key.compareTo(KEY_MESSAGE) == 0) {
				value = message;
			} else if (key.compareTo(KEY_PARAM) == 0) {
				value = param;
			}
		}
		return value;
	}
}
