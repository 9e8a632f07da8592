/*
 * Stand-in for the Google Maps Android API (a map renderer that no registry serves): where the
 * camera looks and how far it is zoomed.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	public static final class Builder {
		private LatLng target = new LatLng(0, 0);
		private float zoom;

		public Builder() {
		}

		public Builder target(LatLng location) {
			target = location;
			return this;
		}

		public Builder zoom(float value) {
			zoom = value;
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(target, zoom);
		}
	}
}
