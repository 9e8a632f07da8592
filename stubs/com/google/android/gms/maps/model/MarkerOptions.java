/*
 * Stand-in for the Google Maps Android API (a map renderer that no registry serves): the settings
 * of a marker to add.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	LatLng position;
	BitmapDescriptor icon;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng latlng) {
		position = latlng;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor descriptor) {
		icon = descriptor;
		return this;
	}
}
