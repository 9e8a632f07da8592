/*
 * Callback that receives finished polyline options; PolylineLoadTask passes null when it found no
 * points.
 */
package com.quaberix.flexcoder2.map;

import com.google.android.gms.maps.model.PolylineOptions;

public interface PolylineListener {
	public void onPolylineReady(PolylineOptions options);
}
