package com.quaberix.flexcoder2.map;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps added markers in order so a marker's list position can be looked up.
 */
public final class MarkerManager {
	private int selectedIndex;
	private List<Marker> markers;
	
	public MarkerManager() {
		markers = new ArrayList<Marker>();
	}
	
	/**
	 * Returns the live list, so changes through it affect this manager.
	 */
	public final List<Marker> getMarkers() {
		return this.markers;
	}
	
	public final void addMarker(Marker marker) {
		this.markers.add(marker);
	}
	
	/**
	 * A marker not in the list gives -1, which is also stored as selectedIndex. A null marker
	 * throws at marker.showInfoWindow().
	 */
	public final int indexOfMarker(Marker marker) {
		selectedIndex = markers.indexOf(marker);
		
		marker.showInfoWindow();
		
		return selectedIndex;
	}
	
	public final void clear() {
		this.markers.clear();
	}
}
