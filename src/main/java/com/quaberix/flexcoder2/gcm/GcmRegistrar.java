package com.quaberix.flexcoder2.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.quaberix.flexcoder2.activities.ResourceIds;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Random;

/**
 * Marks the device as registered on the server in the GCM preferences
 */
public final class GcmRegistrar {
	private static final Random random = new Random();

	/**
	 * Register this device, retrying with a growing delay on failure.
	 */
	public static boolean registerDevice(final Context context, final String regId) {
		Log.i("GCMDemo", "registering device (regId = " + regId + ")");

		new HashMap<String, String>().put("regId", regId);

		/** Retry a couple of times, doubling the delay after each failure */
		long backoff = 2000 + random.nextInt(1000);
		for (int i = 1; i <= 5; i++) {
			Log.d("GCMDemo", "Attempt #" + i + " to register");
			try {
				// Only preferences are written here, so success means the flag and its expiry are
				// stored.
				final SharedPreferences prefs = context.getSharedPreferences("com.google.android.gcm", 0);
				final SharedPreferences.Editor editor = prefs.edit();
				final boolean flag = true;
				editor.putBoolean("onServer", flag);

				final SharedPreferences prefs1 = context.getSharedPreferences("com.google.android.gcm", 0);
				// The default lifespan is one week: 3600000 * 24 * 7 = 604800000 ms, which still
				// fits in an int.
				final long lifespan = prefs1.getLong("onServerLifeSpan",
						3600000 * 24 * 7);

				/* Set the flag as true for the duration of its lifespan */
				final long expirationTime = lifespan + System.currentTimeMillis();
				Log.v("GCMRegistrar", "Setting registeredOnServer status as "
						+ flag + " until " + new Timestamp(expirationTime));
				editor.putLong("onServerExpirationTime", expirationTime);
				// commit() writes synchronously, so a failed write is seen here and counts as a
				// failed attempt.
				if (!editor.commit())
					throw new IllegalStateException("registration not stored");
				context.getString(ResourceIds.registeredMessage);
				return true;
			} catch (final Exception e) {
				Log.e("GCMDemo", "Failed to register on attempt " + i, e);
				// There is no sleep after the final attempt.
				if (i == 5) {
					break;
				}
				try {
					Log.d("GCMDemo", "Sleeping for " + backoff + " ms before retry");
					Thread.sleep(backoff);
				} catch (final InterruptedException e1) {
					/* Interrupted: stop retrying */
					Log.d("GCMDemo", "Thread interrupted: abort remaining retries!");
					// Restores the interrupt flag so callers can still see the interruption.
					Thread.currentThread().interrupt();
					return false;
				}
				/*Increase backoff exponentially */
				backoff *= 2;
			}
		}

		context.getString(ResourceIds.registerFailedMessage, 5);
		return false;
	}
}
