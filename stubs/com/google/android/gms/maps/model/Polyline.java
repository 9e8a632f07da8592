/*
 * Stand-in for the Google Maps Android API (a map renderer that no registry serves): a line drawn
 * on the map, kept in the map's list until removed.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final List<LatLng> points;
	private final List<Polyline> polylines;

	public Polyline(PolylineOptions options, List<Polyline> polylines) {
		this.points = new ArrayList<LatLng>(options.points);
		this.polylines = polylines;
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(points);
	}

	public void remove() {
		polylines.remove(this);
	}
}
