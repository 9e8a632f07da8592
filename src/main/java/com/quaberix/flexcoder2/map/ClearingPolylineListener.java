/*
 * Replaces the routes the host shows with the given polyline, records it in the host's lists and
 * zooms to the markers. Nothing happens while the host has no map.
 */
package com.quaberix.flexcoder2.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

final class ClearingPolylineListener implements PolylineListener {
	
	final MapItem host;
	
	ClearingPolylineListener(MapItem host) {
		this.host = host;
	}
	
	@Override
	public final void onPolylineReady(PolylineOptions polyLine) {
		GoogleMap map = host.getMap();
		if ( map != null ) {
			host.clearRoutes();
			
			Polyline polylineObject = map.addPolyline(polyLine);
			
			host.polylines.add(polyLine);
			host.polylineObjects.add(polylineObject);
			
			host.zoomToMarkers();
		}
	}
}
