/*
 * Stand-in for the Google Maps Android API (a map renderer that no registry serves): a camera
 * move, either to a given position or to the view that fits a box with a padding in pixels.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
	private final CameraPosition position;
	private final LatLngBounds bounds;
	private final int padding;

	CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
		this.position = position;
		this.bounds = bounds;
		this.padding = padding;
	}

	// the camera after this move; a box is centred and zoomed in as far as the view allows
	CameraPosition apply(GoogleMap map) {
		if (position != null)
			return position;
		double north = Projection.mercatorY(bounds.northeast.latitude);
		double south = Projection.mercatorY(bounds.southwest.latitude);
		LatLng center = new LatLng(Projection.latitudeOf((north + south) / 2),
				(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
		float zoom = map.camera.zoom;
		View view = map.fragment.getView();
		if (view != null && view.getWidth() > 2 * padding && view.getHeight() > 2 * padding) {
			double tile = Projection.tileSize(view);
			double spanX = Math.max((bounds.northeast.longitude - bounds.southwest.longitude) / 360, 1e-9);
			double spanY = Math.max(Math.abs(south - north), 1e-9);
			double zoomX = Math.log((view.getWidth() - 2 * padding) / (tile * spanX)) / Math.log(2);
			double zoomY = Math.log((view.getHeight() - 2 * padding) / (tile * spanY)) / Math.log(2);
			zoom = (float) Math.max(2, Math.min(21, Math.min(zoomX, zoomY)));
		}
		return new CameraPosition(center, zoom);
	}
}
