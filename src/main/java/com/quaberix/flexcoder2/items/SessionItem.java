package com.quaberix.flexcoder2.items;

import android.content.Context;

import java.util.Date;

/**
 * Session values are static, so every instance and caller shares them.
 */
public final class SessionItem extends WidgetBase {
	public static String sessionToken = "";
	public static boolean loggedIn;
	public static String userName = "";
	public static Date sessionStart;
	public static Date sessionEnd;

	public static SessionItem instance = null;
	
	public SessionItem(Context pContext, PageView pParent) {
		super(pContext, pParent, 7);
		type = TYPE_SYSTEM_CALL;
		instance = this;
	}

	public static void setSession(String sessionToken, boolean loggedIn, Date sessionStart, Date sessionEnd, String userName) {
		SessionItem.sessionToken = sessionToken;
		SessionItem.loggedIn = loggedIn;
		SessionItem.userName = userName;
		SessionItem.sessionStart = sessionStart;
		SessionItem.sessionEnd = sessionEnd;
	}

	@Override
	public final String getProperty(String propertyKey) {
		// Values from the base class take precedence; the session fields are used only when it
		// returns null. A missing start or end date gives "", not null.
		String result = super.getProperty(propertyKey);
		if (result == null) {
			if (propertyKey.compareTo(KEY_PHONE) == 0) result = sessionToken;
			else if (propertyKey.compareTo(KEY_IS_INCOMING) == 0) result = "" + loggedIn;
			else if (propertyKey.compareTo(KEY_CALL_STATE) == 0) result = userName;
			else if (propertyKey.compareTo(KEY_START_DATE) == 0) if (sessionStart != null) result = sessionStart.toString(); else result = "";
			else if (propertyKey.compareTo(KEY_END_DATE) == 0) if (sessionEnd != null) result = sessionEnd.toString(); else result = "";
		}
		return result;
	}
}
