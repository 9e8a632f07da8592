/*
 * Stand-in for the Google Maps Android API (a map renderer that no registry serves): turns a
 * point of the map's view into a position, with the Web Mercator projection of the current
 * camera (256 dp tiles, the camera target at the view's centre).
 */
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {
	private final GoogleMap map;

	Projection(GoogleMap map) {
		this.map = map;
	}

	public LatLng fromScreenLocation(Point point) {
		LatLng target = map.camera.target;
		View view = map.fragment.getView();
		if (view == null)
			return target;
		double world = tileSize(view) * Math.pow(2, map.camera.zoom);
		double x = (target.longitude + 180) / 360 + (point.x - view.getWidth() / 2.0) / world;
		double y = mercatorY(target.latitude) + (point.y - view.getHeight() / 2.0) / world;
		double longitude = ((x * 360 - 180) % 360 + 540) % 360 - 180;
		return new LatLng(latitudeOf(y), longitude);
	}

	static double tileSize(View view) {
		return 256 * view.getResources().getDisplayMetrics().density;
	}

	// 0 at the north edge of the world map, 1 at the south edge
	static double mercatorY(double latitude) {
		double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	static double latitudeOf(double y) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
	}
}
