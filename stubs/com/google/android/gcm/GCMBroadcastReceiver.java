/*
 * Stand-in for the GCM client library's GCMBroadcastReceiver (Google Cloud Messaging, not
 * served): forwards the c2dm RECEIVE and REGISTRATION broadcasts to the app's GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		Intent forward = new Intent(intent);
		GCMRegistrar.deliver(context, forward);
		if (isOrderedBroadcast()) {
			setResult(android.app.Activity.RESULT_OK, null, null);
		}
	}
}
