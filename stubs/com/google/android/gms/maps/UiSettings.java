/*
 * Stand-in for the Google Maps Android API (a map renderer that no registry serves): the map's
 * gesture and control settings. The callers' no-argument calls a() and b() have no known
 * counterpart, and a map that draws nothing has no controls to change.
 */
package com.google.android.gms.maps;

public final class UiSettings {
	UiSettings() {
	}

	public void a() {
	}

	public void b() {
	}
}
