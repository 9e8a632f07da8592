/*
 * Turns a directions result into a polyline. The first route's points are appended to the given
 * options, which then go to the PolylineListener even when no route was found.
 */
package com.quaberix.flexcoder2.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.quaberix.flexcoder2.directions.RouteListener;

import java.util.LinkedList;

final class RoutePolylineListener implements RouteListener {

	final PolylineOptions options;
	final PolylineListener callback;
	
	RoutePolylineListener(PolylineOptions options, PolylineListener listener) {
		this.options = options;
		this.callback = listener;
	}
	
	@Override
	public final void onRoutesReady(LinkedList<LinkedList<LatLng>> routes) {
		if ( routes.size() > 0 ) {
			for (LatLng latLng : routes.get(0)) {
				// The options object is kept between calls, so a second result adds to the points
				// already there.
				options.add(latLng);
			}
		}
		
		callback.onPolylineReady(options);
	}

}
