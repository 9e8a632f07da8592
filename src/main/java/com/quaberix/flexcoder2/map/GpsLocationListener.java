/*
 * Location callback that LocationHelper registers for both providers. Each non-null fix goes to
 * helper.notifyLocation, which passes it to the current map; provider and status changes are
 * ignored.
 */
package com.quaberix.flexcoder2.map;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public final class GpsLocationListener implements LocationListener {
	private LocationHelper helper;
	
	private boolean active = false;
	
	public GpsLocationListener(LocationHelper helper) {
		this.helper = helper;
	}

	/**
	 * Only clears the active flag; updates end when LocationHelper calls removeUpdates.
	 */
	public final void stop() {
		this.active = false;
	}
	
	@Override
	public final void onLocationChanged(Location location) {
		if ( location != null ) {
			if ( this.helper != null ) {
				helper.notifyLocation(location);
			}
		}
	}

	@Override
	public final void onProviderDisabled(String provider) {
		
	}

	@Override
	public final void onProviderEnabled(String provider) {
		
	}

	@Override
	public final void onStatusChanged(String provider, int status,
			Bundle extras) {
		
	}

}
