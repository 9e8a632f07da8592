/*
 * Stand-in for the GCM client library's GCMBaseIntentService (Google Cloud Messaging, not
 * served): an IntentService that hands REGISTRATION and RECEIVE intents to the app's callbacks.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Hands each REGISTRATION and RECEIVE intent to the subclass callbacks. When onRecoverableError
 * accepts a SERVICE_NOT_AVAILABLE error, this stub calls register again at once, whereas the GCM
 * library schedules the retry with exponential backoff.
 */
public abstract class GCMBaseIntentService extends IntentService {
	private static final String TAG = "GCMBaseIntentService";
	private final String[] senderIds;

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
		this.senderIds = senderIds;
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context);

	public abstract void onError(String errorId);

	/** True lets the registration be retried. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	protected void onDeletedMessages(Context context, int total) {
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			String error = intent.getStringExtra("error");
			String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
			if (regId != null) {
				GCMRegistrar.storeRegistrationId(context, regId);
				onRegistered(context, regId);
			} else if (unregistered != null) {
				GCMRegistrar.storeRegistrationId(context, "");
				onUnregistered(context);
			} else if (error != null) {
				if ("SERVICE_NOT_AVAILABLE".equals(error) && onRecoverableError(context, error)) {
					GCMRegistrar.register(context, senderIds);
				} else {
					onError(error);
				}
			}
		} else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
			String messageType = intent.getStringExtra("message_type");
			if ("deleted_messages".equals(messageType)) {
				String total = intent.getStringExtra("total_deleted");
				int count = 0;
				try {
					count = Integer.parseInt(total);
				} catch (Exception e) {
					Log.w(TAG, "bad total_deleted: " + total);
				}
				onDeletedMessages(context, count);
			} else if (intent.getExtras() != null) {
				onMessage(context, intent);
			}
		}
	}
}
