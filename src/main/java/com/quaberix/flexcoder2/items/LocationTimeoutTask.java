/*
 * Runs once, 2 s after locate arms it, unless markCancelled ran first. It marks the owner's search
 * and listener as timed out and accepts the last known fix if it is under six minutes (1000 * 60 *
 * 6 ms) old. It then fires onSuccess or onError on the static activeRequest.
 */
package com.quaberix.flexcoder2.items;

import android.location.Location;

import java.util.TimerTask;

final class LocationTimeoutTask extends TimerTask {
	final LocationItem owner;
	boolean cancelled = false;
	
	LocationTimeoutTask(LocationItem owner) {
		this.owner = owner;
	}

	public final void markCancelled() {
		this.cancelled = true;
	}

	@Override
	public final void run() {
		if (!cancelled) {
			this.owner.searching = true;
			((LocationCallback) this.owner.locationSource.listener).setTimedOut(true);
			boolean processed = false;
			Location gpsLocation = this.owner.locationSource.getLastKnownLocation();
			if (gpsLocation != null && 
				(System.currentTimeMillis() - gpsLocation.getTime()) <= (1000 * 60 * 6)) {
				this.owner.lastLocation = gpsLocation;
				processed = true;
			}
			if (LocationItem.activeRequest != null) {
				if (processed) { 
					LocationItem.activeRequest.fireEvent(EventList.onSuccess);
				} else {
					LocationItem.activeRequest.fireEvent(EventList.onError);
				}
			}
		}
	}
}
