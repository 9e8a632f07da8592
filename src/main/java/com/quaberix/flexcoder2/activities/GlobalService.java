package com.quaberix.flexcoder2.activities;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background service the StartLocaleService action starts with ACTION_LOCALE_CHANGED. It keeps no
 * state and offers no binding.
 */
public final class GlobalService extends Service {

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}
}
