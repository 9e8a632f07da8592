package com.quaberix.flexcoder2.activities;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer listener: a shake (more than SHAKE_THRESHOLD g, at most one per SHAKE_INTERVAL
 * ms) asks the activity to fire the home page's shake event.
 */
final class SensorHandler implements SensorEventListener {
	private static final float SHAKE_THRESHOLD = 2.7f;
	private static final long SHAKE_INTERVAL = 500;

	final DynamicActivity activity;

	private long lastShake = 0;

	SensorHandler(final DynamicActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSensorChanged(final SensorEvent event) {
		final float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
		final float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
		final float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
		final double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
		if (gForce > SHAKE_THRESHOLD) {
			final long now = System.currentTimeMillis();
			if (now - this.lastShake > SHAKE_INTERVAL) {
				this.lastShake = now;
				this.activity.onShake();
			}
		}
	}

	@Override
	public final void onAccuracyChanged(final Sensor sensor, final int accuracy) {
	}
}
