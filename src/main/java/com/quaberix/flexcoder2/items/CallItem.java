package com.quaberix.flexcoder2.items;

import android.content.Context;

import java.util.Date;

/**
 * Call values are static, so every instance and caller shares them.
 */
public final class CallItem extends WidgetBase {
	public static String phone = "";
	public static boolean incoming;
	public static String callState = "";
	public static Date startDate;
	public static Date endDate;

	public static CallItem instance = null;
	
	public CallItem(Context pContext, PageView pParent) {
		super(pContext, pParent, 7);
		type = TYPE_SYSTEM_CALL;
		instance = this;
	}

	public static void setCall(String phone, boolean incoming, Date startDate, Date endDate, String callState) {
		CallItem.phone = phone;
		CallItem.incoming = incoming;
		CallItem.callState = callState;
		CallItem.startDate = startDate;
		CallItem.endDate = endDate;
	}

	@Override
	public final String getProperty(String propertyKey) {
		// Values from the base class take precedence; the call fields are used only when it
		// returns null. A missing start or end date gives "", not null.
		String result = super.getProperty(propertyKey);
		if (result == null) {
			if (propertyKey.compareTo(KEY_PHONE) == 0) result = phone;
			else if (propertyKey.compareTo(KEY_IS_INCOMING) == 0) result = "" + incoming;
			else if (propertyKey.compareTo(KEY_CALL_STATE) == 0) result = callState;
			else if (propertyKey.compareTo(KEY_START_DATE) == 0) if (startDate != null) result = startDate.toString(); else result = "";
			else if (propertyKey.compareTo(KEY_END_DATE) == 0) if (endDate != null) result = endDate.toString(); else result = "";
		}
		return result;
	}
}
