/*
 * Formats runtime debug messages as "class.method: text" and sends them to the Android log under
 * one shared tag.
 */
package com.quaberix.flexcoder2.tools;

import android.util.Log;

import com.quaberix.flexcoder2.gcm.GcmConfig;

/**
 * Debug log of the runtime. Writes only while GcmConfig.logTraffic is set.
 */
public final class Logger {
	private static final String TAG = "FlexCoder";

	public static void debug(String message) {
		if (GcmConfig.logTraffic) {
			// String.valueOf writes a null message as the text "null".
			Log.d(TAG, String.valueOf(message));
		}
	}

	public static void debug(String className, String method, String message, int level) {
		if (GcmConfig.logTraffic) {
			String text = className + "." + method + ": " + message;
			// A positive level logs at verbose; zero or below logs at debug.
			if (level > 0) {
				Log.v(TAG, text);
			} else {
				Log.d(TAG, text);
			}
		}
	}
}
