/*
 * Draws the given polyline on top of the host's existing routes and records both the options and
 * the drawn Polyline in the host's lists. It then zooms to the markers; if the host has no map,
 * the polyline is dropped.
 */
package com.quaberix.flexcoder2.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * Same as ClearingPolylineListener, but without calling host.clearRoutes() first.
 */
final class DrawingPolylineListener implements PolylineListener {
	
	final MapItem host;
	
	DrawingPolylineListener(MapItem host) {
		this.host = host;
	}
	
	@Override
	public final void onPolylineReady(PolylineOptions polyLine) {
		GoogleMap map = host.getMap();
		if ( map != null ) {
			Polyline polylineObject = map.addPolyline(polyLine);
			
			host.polylines.add(polyLine);
			host.polylineObjects.add(polylineObject);
			
			host.zoomToMarkers();
		}
	}
	
}
