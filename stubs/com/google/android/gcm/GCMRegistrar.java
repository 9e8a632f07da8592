/*
 * Stand-in for the GCM client library's GCMRegistrar (Google Cloud Messaging, not served). No
 * push server is reached: registration makes a local registration id, keeps it in the GCM
 * preferences and hands it to the app's GCMIntentService as a REGISTRATION intent, as the real
 * service would. Nothing here throws.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public final class GCMRegistrar {
	static final String PREFERENCES = "com.google.android.gcm";
	static final String PROPERTY_REG_ID = "regId";
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	private static final String TAG = "GCMRegistrar";

	private GCMRegistrar() {
	}

	/** Every device is taken as able to receive (no Google services to look for). */
	public static void checkDevice(Context context) {
		Log.v(TAG, "checkDevice: stand-in, no Google services needed");
	}

	/** The stored id, "" when there is none. */
	public static String getRegistrationId(Context context) {
		try {
			return prefs(context).getString(PROPERTY_REG_ID, "");
		} catch (Exception e) {
			return "";
		}
	}

	/** Makes a registration id for the sender ids and delivers it to the app's GCMIntentService. */
	public static void register(Context context, String... senderIds) {
		try {
			String regId = getRegistrationId(context);
			if (regId.length() == 0) {
				regId = "local-" + UUID.randomUUID().toString();
			}
			Intent intent = new Intent(ACTION_REGISTRATION);
			intent.putExtra(EXTRA_REGISTRATION_ID, regId);
			deliver(context, intent);
		} catch (Exception e) {
			Log.w(TAG, "register failed: " + e);
		}
	}

	/** Nothing registered by the stand-in needs releasing. */
	public static void onDestroy(Context context) {
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	static void storeRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	/** Starts the app's GCMIntentService (in the application's package) with the intent. */
	static void deliver(Context context, Intent intent) {
		String pkg = context.getPackageName();
		intent.setClassName(pkg, pkg + ".GCMIntentService");
		try {
			context.startService(intent);
		} catch (Exception e) {
			Log.w(TAG, "cannot start " + pkg + ".GCMIntentService: " + e);
		}
	}
}
