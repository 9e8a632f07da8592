package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * The GPS item's access to the location service: the best last-known fix, and live updates from
 * the enabled providers (GPS and network), delivered to listener on the main thread.
 */
final class LocationSource {
	final LocationItem owner;
	final LocationManager locationManager;
	LocationListener listener;

	LocationSource(LocationItem owner, Context context) {
		this.owner = owner;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Prepares a new search: stops earlier updates and resets the callback's timeout flag.
	 */
	final void start() {
		if (listener == null) {
			listener = new LocationCallback(owner, this);
		}
		stop();
		((LocationCallback) listener).setTimedOut(false);
	}

	final void stop() {
		try {
			locationManager.removeUpdates(listener);
		} catch (Exception ex) {
		}
	}

	private Location lastKnown(String provider) {
		try {
			return locationManager.getLastKnownLocation(provider);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * The newer of the GPS and network last-known fixes; null when neither exists.
	 */
	final Location getLastKnownLocation() {
		Location gps = lastKnown(LocationManager.GPS_PROVIDER);
		Location network = lastKnown(LocationManager.NETWORK_PROVIDER);
		if (gps == null) return network;
		if (network == null) return gps;
		return gps.getTime() >= network.getTime() ? gps : network;
	}

	private boolean isEnabled(String provider) {
		try {
			return locationManager.isProviderEnabled(provider);
		} catch (Exception ex) {
			return false;
		}
	}

	final boolean hasEnabledProvider() {
		return isEnabled(LocationManager.GPS_PROVIDER) || isEnabled(LocationManager.NETWORK_PROVIDER);
	}

	final void requestUpdates() {
		String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
		for (String provider : providers) {
			if (isEnabled(provider)) {
				try {
					locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
				} catch (Exception ex) {
				}
			}
		}
	}
}
