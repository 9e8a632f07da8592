/*
 * Points DirectionsRequest at a StandIn started from directions_server.py and starts
 * directions-route.xml. Tapping widget 3 runs MAP ROUTE, and the first polyline on the map must
 * hold the two answered points. A location fix then redraws the map, and a second tap must leave
 * exactly one polyline, the new route.
 */
package com.quaberix.flexcoder2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.quaberix.flexcoder.projectactivities.ActivityStarter;
import com.quaberix.flexcoder2.directions.DirectionsRequest;
import com.quaberix.flexcoder2.map.MapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** MAP ROUTE draws the route the directions service (stand-in stubs/servers/directions_server.py) answers. */
@RunWith(RobolectricTestRunner.class)
public class DirectionsRouteTest {

	@Test
	public void theAnsweredRouteIsDrawnOnTheMap() throws Exception {
		try (StandIn server = StandIn.start("directions_server.py")) {
			// Fine location is granted before start, so the map and location flow need no
			// permission prompt.
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
			// The static base URL is set before the app starts, so every directions request from
			// this run goes to the local server.
			DirectionsRequest.baseUrl = server.url();
			AppHost.installDefinition("src/test/resources/directions-route.xml");
			ActivityStarter activity = AppHost.start();
			AppHost.waitFor("the map", () -> map(activity) != null);

			AppHost.tap(activity, 3);
			AppHost.waitFor("the route", () -> !map(activity).getPolylines().isEmpty());
			// The answered route has two points, which are checked to within 1e-5 degrees.
			List<LatLng> route = map(activity).getPolylines().get(0).getPoints();
			assertEquals(2, route.size());
			assertEquals(41.0082, route.get(0).latitude, 1e-5);
			assertEquals(28.9784, route.get(0).longitude, 1e-5);
			assertEquals(39.9334, route.get(1).latitude, 1e-5);
			assertEquals(32.8597, route.get(1).longitude, 1e-5);

			// A fix redraws the map; the next route still replaces the one drawn before it.
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setTime(System.currentTimeMillis());
			shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
			// Keeps the polyline present after the redraw so the next wait can tell when a
			// different one takes its place.
			Polyline redrawn = map(activity).getPolylines().get(0);
			AppHost.tap(activity, 3);
			// Passes on either a new first polyline or a second one; the following assertion then
			// requires that only one is left.
			AppHost.waitFor("the next route", () -> map(activity).getPolylines().get(0) != redrawn || map(activity).getPolylines().size() > 1);
			assertEquals(1, map(activity).getPolylines().size());
		}
	}

	/**
	 * Returns the map of the first MapFragment in the support fragment manager, or null while
	 * there is none, which the wait at start relies on.
	 */
	private static GoogleMap map(ActivityStarter activity) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof MapFragment) {
				return ((MapFragment) fragment).currentMap();
			}
		}
		return null;
	}
}
