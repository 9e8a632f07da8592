package com.quaberix.flexcoder2.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Your server configuration
 */
public final class GcmConfig {
	/** Google Project Number */
	public static String senderId = "YOUR_GCM_SENDER_ID";

	/** Broadcast action for displaying a message */
	public static String DISPLAY_MESSAGE_ACTION = "com.quaberix.flexcoder2.DISPLAY_MESSAGE";

	/**
	 * Static and mutable, so any code may change these before use.
	 */
	public static String deviceName = "Phone";

	/** Whether demo mode is enabled */
	public static boolean demoMode = false;

	public static boolean autoRegister = true;

	public static boolean logTraffic = false;

	public static boolean secureMode = false;

	public static String platformCode = "pr";

	/** Keep alive mode */
	public static boolean keepAlive = false;

	/** Default color */
	public static String defaultColor = "#000000";

	public static DeviceType deviceType = DeviceType.DEVICE_ANDROID;

	/**
	 * Receivers must register for DISPLAY_MESSAGE_ACTION and read the "message" and "param"
	 * extras.
	 */
	public static void sendBroadcastMessage(final Context context, final String message,
			final String param) {
		final Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra("message", message);
		intent.putExtra("param", param);
		context.sendBroadcast(intent);
	}
}
