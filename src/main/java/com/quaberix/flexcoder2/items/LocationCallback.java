package com.quaberix.flexcoder2.items;

import android.location.Location;
import android.location.LocationListener;

/**
 * Takes the first live fix of a search: it becomes the item's location, the fallback timeout is
 * cancelled, updates stop, and the requesting action gets On Success unless the timeout has
 * already answered.
 */
final class LocationCallback implements LocationListener {
	final LocationItem owner;
	final LocationSource source;
	private boolean timedOut = false;

	LocationCallback(LocationItem owner, LocationSource source) {
		this.owner = owner;
		this.source = source;
	}

	final void setTimedOut(boolean value) {
		timedOut = value;
	}

	@Override
	public final void onLocationChanged(Location location) {
		owner.lastLocation = location;
		if (owner.fallbackTask != null) {
			owner.fallbackTask.markCancelled();
		}
		source.stop();
		if (!timedOut) {
			timedOut = true;
			if (LocationItem.activeRequest != null) {
				LocationItem.activeRequest.fireEvent(EventList.onSuccess);
			}
		}
	}
}
