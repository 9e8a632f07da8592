/*
 * Stand-in for the GeoJSON layer of the Google Maps Android utility library (no registry serves
 * it; it needs the map renderer). addLayerToMap puts the document's geometries on the map stand-in:
 * points as markers, lines and polygon rings as polylines.
 */
package com.google.maps.android.data.geojson;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * On addLayerToMap, adds points as markers and line strings and polygon rings as polylines on the
 * map. Polygon and MultiPolygon geometries therefore appear only as outlines here, whereas the
 * utility library draws them as filled polygons.
 */
public final class GeoJsonLayer {
	private final GoogleMap map;
	private final JSONObject geoJson;

	public GeoJsonLayer(GoogleMap map, JSONObject geoJson) {
		this.map = map;
		this.geoJson = geoJson;
	}

	public void addLayerToMap() {
		try {
			addObject(geoJson);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}

	private void addObject(JSONObject object) throws JSONException {
		String type = object.optString("type");
		if (type.equals("FeatureCollection")) {
			JSONArray features = object.getJSONArray("features");
			for (int i = 0; i < features.length(); i++)
				addObject(features.getJSONObject(i));
		} else if (type.equals("Feature")) {
			if (!object.isNull("geometry"))
				addObject(object.getJSONObject("geometry"));
		} else if (type.equals("GeometryCollection")) {
			JSONArray geometries = object.getJSONArray("geometries");
			for (int i = 0; i < geometries.length(); i++)
				addObject(geometries.getJSONObject(i));
		} else if (type.equals("Point")) {
			addPoint(object.getJSONArray("coordinates"));
		} else if (type.equals("MultiPoint")) {
			JSONArray points = object.getJSONArray("coordinates");
			for (int i = 0; i < points.length(); i++)
				addPoint(points.getJSONArray(i));
		} else if (type.equals("LineString")) {
			addLine(object.getJSONArray("coordinates"));
		} else if (type.equals("MultiLineString") || type.equals("Polygon")) {
			JSONArray lines = object.getJSONArray("coordinates");
			for (int i = 0; i < lines.length(); i++)
				addLine(lines.getJSONArray(i));
		} else if (type.equals("MultiPolygon")) {
			JSONArray polygons = object.getJSONArray("coordinates");
			for (int i = 0; i < polygons.length(); i++) {
				JSONArray rings = polygons.getJSONArray(i);
				for (int j = 0; j < rings.length(); j++)
					addLine(rings.getJSONArray(j));
			}
		}
	}

	// GeoJSON positions are [longitude, latitude]
	private static LatLng toLatLng(JSONArray position) throws JSONException {
		return new LatLng(position.getDouble(1), position.getDouble(0));
	}

	private void addPoint(JSONArray position) throws JSONException {
		map.addMarker(new MarkerOptions().position(toLatLng(position)));
	}

	private void addLine(JSONArray positions) throws JSONException {
		List<LatLng> points = new ArrayList<LatLng>();
		for (int i = 0; i < positions.length(); i++)
			points.add(toLatLng(positions.getJSONArray(i)));
		map.addPolyline(new PolylineOptions().addAll(points));
	}
}
