package com.quaberix.flexcoder2.items;

import android.content.Context;

/**
 * Profile values are static and shared by every instance.
 */
public final class ProfileItem extends WidgetBase {
	public static String nameValue = "";
	public static String emailValue = "";
	public static String phoneValue = "";
	
	public static ProfileItem instance = null;
	
	public ProfileItem(Context pContext, PageView pParent) {
		super(pContext, pParent, 8);
		type = TYPE_SYSTEM_CONTACT;
		instance = this;
	}

	public static void setProfile(String nameValue, String emailValue, String phoneValue) {
		ProfileItem.nameValue = nameValue;
		ProfileItem.emailValue = emailValue;
		ProfileItem.phoneValue = phoneValue;
	}

	@Override
	public final String getProperty(String propertyKey) {
		// Profile fields are used only when the base class returns null for the key.
		String result = super.getProperty(propertyKey);
		if (result == null) {
			if (propertyKey.compareTo(KEY_NAME) == 0) result = nameValue;
			else if (propertyKey.compareTo(KEY_PHONE) == 0) result = phoneValue;
			else if (propertyKey.compareTo(KEY_EMAIL) == 0) result = emailValue;
		}
		return result;
	}
}
