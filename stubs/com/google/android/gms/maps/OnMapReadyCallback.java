/*
 * Stand-in for the Google Maps Android API (a map renderer that no registry serves): told when the
 * map asked for with getMapAsync is ready.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap map);
}
