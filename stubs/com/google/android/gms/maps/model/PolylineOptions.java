/*
 * Stand-in for the Google Maps Android API (a map renderer that no registry serves): the points
 * and style of a line to add.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
	final List<LatLng> points = new ArrayList<LatLng>();
	float width = 10;
	int color = 0xff000000;
	boolean geodesic;

	public PolylineOptions() {
	}

	public PolylineOptions add(LatLng point) {
		points.add(point);
		return this;
	}

	public PolylineOptions addAll(Iterable<LatLng> list) {
		for (LatLng point : list)
			points.add(point);
		return this;
	}

	public PolylineOptions width(float value) {
		width = value;
		return this;
	}

	public PolylineOptions color(int value) {
		color = value;
		return this;
	}

	public PolylineOptions geodesic(boolean value) {
		geodesic = value;
		return this;
	}
}
