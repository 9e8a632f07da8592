/*
 * GPS-type widget that fetches a location for a RequestLocation and exposes the last fix as
 * properties. requestLocation stores the request, fires onStart and calls locate. locate either
 * accepts a fresh last-known fix or asks LocationSource for updates and arms a
 * LocationTimeoutTask, which later reports to the same static activeRequest.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import com.quaberix.flexcoder2.actions.RequestLocation;

import java.util.Timer;

public final class LocationItem extends WidgetBase {
	public static LocationItem instance = null;
	/**
	 * Null until a fix is accepted; until then getProperty returns null for every location key.
	 */
	Location lastLocation = null;
	boolean searching = false;
	public static boolean enabled2 = true;
	LocationSource locationSource;
	Handler handler;

	public static RequestLocation activeRequest;
	LocationTimeoutTask fallbackTask;
	Context context;
	
	public LocationItem(Context pContext, PageView pParent) {
		super(pContext, pParent, 1);
		context = pContext;
		type = TYPE_SYSTEM_GPS;
		instance = this;
	}
	
	/**
	 * For example, with freshnessMillis 1000 a fix stamped 800 ms ago is fresh and one stamped
	 * 1500 ms ago is not; a null location is never fresh.
	 */
	private static boolean isFresh(Location location, long freshnessMillis) {
		if (location != null) {
			long locationTime = location.getTime();
			if ((System.currentTimeMillis() - locationTime) <= freshnessMillis) return true;
		}
		return false;
	}

	@Override
	public final String getProperty(String propertyKey) {
		String result = super.getProperty(propertyKey);
		if (result == null) {
			if (propertyKey.compareTo(KEY_COORDINATE) == 0) {
				// The coordinate is returned as "latitude;longitude" in one string.
				if (lastLocation != null) result = lastLocation.getLatitude() + ";" + lastLocation.getLongitude();
			} else if (propertyKey.compareTo(KEY_LATITUDE) == 0) {
				if (lastLocation != null) result = "" + lastLocation.getLatitude();
			} else if (propertyKey.compareTo(KEY_LONGITUDE) == 0) {
				if (lastLocation != null) result = "" + lastLocation.getLongitude();
			} else if (propertyKey.compareTo(KEY_PROVIDER) == 0) {
				if (lastLocation != null) result = lastLocation.getProvider();	
			} else if (propertyKey.compareTo(KEY_ACCURACY) == 0) {
				if (lastLocation != null) result = "" + lastLocation.getAccuracy();
			} else if (propertyKey.compareTo(KEY_SPEED) == 0) {
				if (lastLocation != null) result = "" + lastLocation.getSpeed();
			}
		}
		return result;
	}

	public final void setLastLocation(Location location) {
		this.lastLocation = location;
	}

	public final void requestLocation(RequestLocation request) {
		if (request != null) {
			try {
				// activeRequest is static and set before onStart, so locate and any timeout task
				// report to the latest request made on any instance.
				activeRequest = request;
				LocationItem.enabled2 = true;
				request.fireEvent(EventList.onStart);
				locate();
			} catch (Exception ex) {
				// Any exception from onStart or locate becomes onError on the same request.
				if (activeRequest != null) activeRequest.fireEvent(EventList.onError);
			}
		}
	}

	/**
	 * activeRequest must be set before this runs, as requestLocation does. A fix under 1 s old
	 * succeeds at once. Otherwise it asks for updates and replaces any pending timeout with a new
	 * one after 2 s. With no enabled provider, it fires onError then onNoProvider.
	 */
	public final Location locate() {
		final long freshnessMillis = 1000;
		final long maxMillis = 2000;
		handler = null;
		// The LocationSource is created once and reused, but start runs on every call.
		if (locationSource == null) locationSource = new LocationSource(this, context);
		locationSource.start();
		searching = false;
		Location location = locationSource.getLastKnownLocation();
		if (isFresh(location, freshnessMillis)) {
			lastLocation = location;
			activeRequest.fireEvent(EventList.onSuccess);
		} else {
			locationSource.requestUpdates();
			if (fallbackTask != null) {
				// Cancelling only sets a flag: the old Timer still fires, and the task's run then
				// does nothing.
				fallbackTask.markCancelled();
			}
			if (locationSource.hasEnabledProvider()) { 
				fallbackTask = new LocationTimeoutTask(this);
				Timer fallbackTimer = new Timer();
				fallbackTimer.schedule(fallbackTask, maxMillis);
			} else {
				if (activeRequest != null) {
					activeRequest.fireEvent(EventList.onError);
					activeRequest.fireEvent(EventList.onNoProvider);
				}
			}
		}

		// When updates were requested, this is still the previous fix, or null, because the new
		// one arrives later.
		return lastLocation;
	}

	public final Location getLastLocation() {
		return lastLocation;
	}
}
