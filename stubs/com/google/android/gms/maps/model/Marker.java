/*
 * Stand-in for the Google Maps Android API (a map renderer that no registry serves): a marker on
 * the map. It keeps its position and icon; showing its info window asks the map's adapter for
 * the window's view and closes any other open window.
 */
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

public final class Marker {
	private final LatLng position;
	private final BitmapDescriptor icon;
	private final List<Marker> markers;
	private final GoogleMap.InfoWindowAdapter adapter;
	private boolean infoWindowShown;
	private View infoWindow;

	public Marker(MarkerOptions options, List<Marker> markers, GoogleMap.InfoWindowAdapter adapter) {
		this.position = options.position;
		this.icon = options.icon;
		this.markers = markers;
		this.adapter = adapter;
	}

	public LatLng getPosition() {
		return position;
	}

	public void showInfoWindow() {
		for (Marker other : markers) {
			if (other != this)
				other.hideInfoWindow();
		}
		if (adapter != null)
			infoWindow = adapter.getInfoWindow(this);
		infoWindowShown = true;
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
		infoWindow = null;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}
}
