/*
 * Callback that receives decoded routes, each a list of points, on the UI thread.
 */
package com.quaberix.flexcoder2.directions;

import com.google.android.gms.maps.model.LatLng;

import java.util.LinkedList;

public interface RouteListener {
	public void onRoutesReady(LinkedList<LinkedList<LatLng>> routes);
}
