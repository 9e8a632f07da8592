package com.quaberix.flexcoder2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.quaberix.flexcoder.projectactivities.ActivityStarter;
import com.quaberix.flexcoder2.items.WidgetBase;
import com.quaberix.flexcoder2.map.MapFragment;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The MAP puts a marker per table row; in follow mode a new fix moves the camera; a marker tap sets Selected
 * Index; MAP KML adds the GeoJSON document's marker and line.
 */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

	private static final String GEOJSON = "{\"type\":\"FeatureCollection\",\"features\":["
			+ "{\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[29.1,41.1]}},"
			+ "{\"type\":\"Feature\",\"geometry\":{\"type\":\"LineString\",\"coordinates\":[[29.0,41.0],[29.2,41.2]]}}]}";

	@Test
	public void markersSelectionFollowAndGeoJson() throws Exception {
		HttpServer server = AppHost.serve("/hat.json", GEOJSON.getBytes(StandardCharsets.UTF_8));
		try {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
			AppHost.installDefinition("src/test/resources/map-markers.xml");
			ActivityStarter activity = AppHost.start();
			AppHost.settle(300);
			MapFragment mapFragment = null;
			for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
				if (fragment instanceof MapFragment) {
					mapFragment = (MapFragment) fragment;
				}
			}
			GoogleMap map = mapFragment.currentMap();
			List<Marker> markers = state(map, "markers");
			assertEquals(3, markers.size());
			assertAt(41.043, 29.007, markers.get(1).getPosition());

			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(40.5);
			fix.setLongitude(30.25);
			fix.setTime(System.currentTimeMillis());
			LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
			shadowOf(locations).simulateLocation(fix);
			AppHost.settle(100);
			assertAt(40.5, 30.25, map.getCameraPosition().target);

			// The user taps the second marker: the map tells its marker listener.
			GoogleMap.OnMarkerClickListener tapped = state(map, "markerClickListener");
			tapped.onMarkerClick(markers.get(1));
			AppHost.settle(100);
			assertEquals("1", AppHost.widget(activity, 3).getProperty(WidgetBase.KEY_TEXT));

			int before = markers.size();
			AppHost.type(activity, 4, "http://127.0.0.1:" + server.getAddress().getPort() + "/hat.json");
			AppHost.tap(activity, 5);
			List<?> lines = state(map, "polylines");
			for (int i = 0; i < 100 && lines.isEmpty(); i++) {
				AppHost.settle(50);
			}
			assertEquals(1, lines.size());
			assertEquals(before + 1, markers.size());
			assertAt(41.1, 29.1, markers.get(before).getPosition());

			// The selected marker moved by its Selected Coordinate is drawn there at the next fix.
			AppHost.tap(activity, 7);
			fix.setLatitude(40.6);
			fix.setElapsedRealtimeNanos(fix.getElapsedRealtimeNanos() + 5_000_000_000L);
			shadowOf(locations).simulateLocation(fix);
			AppHost.settle(100);
			assertAt(40.9, 29.1, markers.get(1).getPosition());

			// MAP MARKERS reads "41,5" as 41.5.
			AppHost.tap(activity, 6);
			AppHost.waitFor("the line", () -> !lines.isEmpty());
			assertAt(41.5, 29.5, ((Polyline) lines.get(0)).getPoints().get(1));

			// Once its fragment is destroyed, the map asks for no more fixes.
			activity.getSupportFragmentManager().beginTransaction().remove(mapFragment).commitNow();
			assertTrue(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		} finally {
			server.stop(0);
		}
	}

	private static void assertAt(double latitude, double longitude, LatLng position) {
		assertEquals(latitude, position.latitude, 1e-9);
		assertEquals(longitude, position.longitude, 1e-9);
	}

	/** What the map stand-in keeps: it draws nothing, so a test reads its state. */
	@SuppressWarnings("unchecked")
	private static <T> T state(GoogleMap map, String name) throws Exception {
		Field field = GoogleMap.class.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(map);
	}
}
