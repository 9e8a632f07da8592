package com.quaberix.flexcoder2.items;

import android.content.Context;

/**
 * Contact values are static and shared by every instance.
 */
public final class ContactItem extends WidgetBase {
	public static String nameValue = "";
	public static String emailValue = "";
	public static String phoneValue = "";
	
	public static ContactItem instance = null;
	
	public ContactItem(Context pContext, PageView pParent) {
		super(pContext, pParent, 8);
		type = TYPE_SYSTEM_CONTACT;
		instance = this;
	}

	public static void setContact(String nameValue, String emailValue, String phoneValue) {
		ContactItem.nameValue = nameValue;
		ContactItem.emailValue = emailValue;
		ContactItem.phoneValue = phoneValue;
	}

	@Override
	public final String getProperty(String propertyKey) {
		// Contact fields are used only when the base class returns null for the key.
		String result = super.getProperty(propertyKey);
		if (result == null) {
			if (propertyKey.compareTo(KEY_NAME) == 0) result = nameValue;
			else if (propertyKey.compareTo(KEY_PHONE) == 0) result = phoneValue;
			else if (propertyKey.compareTo(KEY_EMAIL) == 0) result = emailValue;
		}
		return result;
	}
}
