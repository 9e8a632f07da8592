package com.quaberix.flexcoder2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for GcmConfig.DISPLAY_MESSAGE_ACTION: a push message that arrives while the app is
 * in front is handed to the home page as an active push.
 */
final class PushMessageReceiver extends BroadcastReceiver {
	final DynamicActivity activity;

	PushMessageReceiver(final DynamicActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		DynamicActivity.handleIntentExtras(intent.getExtras(), true);
	}
}
