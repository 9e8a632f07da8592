/*
 * Turns a Directions JSON response into point lists. parseRoutes walks routes, then legs, then
 * steps, and passes each step's encoded "points" string to decodePolyline. It stores each decoded
 * LatLng as a map with "lat" and "lng" strings. ParseTask later turns these strings back into
 * LatLng lists.
 */
package com.quaberix.flexcoder2.directions;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DirectionsParser {
	/**
	 * Google polyline decoding algorithm.
	 * */
	private static List<LatLng> decodePolyline(String  encodedPolyLine) {
		List<LatLng> polyLineRoad = new ArrayList<LatLng>();
		
		int encodedLength = encodedPolyLine.length();
		// latitudeValue and longitudeValue keep a running sum across points, because each encoded
		// value is a change from the previous point; the first point is measured from zero.
		int encodedIndex = 0;
		int latitudeValue = 0;
		int longitudeValue = 0;
		
		// Each pass reads one point: one group of characters for latitude, then one for longitude.
		// A string that ends inside a group makes charAt throw, and parseRoutes' handler catches
		// it.
		while(encodedIndex < encodedLength) {
			int currentCharactersAscii;
			int asciiFx63 = 63;
			int latitudeChange;
			int longitudeChange;
			int lowFx1f = 0x1f;
			int shift = 0;
			int result = 0;
			
			do {
				// Subtracting 63 turns a character into a 6-bit chunk: five data bits plus bit
				// 0x20, which means more chunks follow. Chunks come least significant first, so
				// each one is shifted 5 bits further than the last.
				currentCharactersAscii = encodedPolyLine.charAt(encodedIndex++) - asciiFx63;
				result |= (currentCharactersAscii & lowFx1f) << shift;
				shift = shift + 5;
			} while(currentCharactersAscii >= 0x20);
			// Bit 0 holds the sign, and odd results are negative. Example: "A" is 65-63=2, which
			// is even, so the change is 1; "@" is 64-63=1, which is odd, so the change is ~0 = -1.
			latitudeChange = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			latitudeValue = latitudeValue + latitudeChange;
			
			shift = 0;
			result = 0;
			do {
				currentCharactersAscii = encodedPolyLine.charAt(encodedIndex++) - asciiFx63;
				result |= (currentCharactersAscii & lowFx1f) << shift;
				shift = shift + 5;
			} while(currentCharactersAscii >= 0x20);
			
			longitudeChange = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			longitudeValue = longitudeValue + longitudeChange;
			
			// Values are in units of 1e-5 degrees, so the whole string "AA" decodes to the single
			// point (0.00001, 0.00001).
			double latitude = latitudeValue / 100000.0;
			double longitude = longitudeValue / 100000.0;
			
			LatLng decodedPoint = new LatLng(latitude, longitude);
			polyLineRoad.add(decodedPoint);
		}
		
		return polyLineRoad;
	}
	
	/**
	 * Google Directions API parse methods.
	 * @param jsonResponse google server response json
	 * @return point lists with "lat" and "lng" entries, one list added per leg of each route
	 */
	public static List<List<HashMap<String, String>>> parseRoutes(JSONObject jsonResponse) {
		
		// A response with an empty "routes" array, or with no "routes" key, gives an empty list.
		List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
		
		/********  Google Directions API JSON Hierarchy Model
		 * "routes" : [
		 * 		   {"legs" : [
		 * 				  {"steps" : [
		 * 				  	 	    {"polyline" : {
		 * 				   	 	    			  "points" : encoded route points string
		 */
		try {
			JSONArray jRoutes = jsonResponse.getJSONArray("routes");
			
			for( int i = 0; i < jRoutes.length(); i++ ) {
				JSONArray jLegs = ( (JSONObject) jRoutes.get(i)).getJSONArray("legs");
				// Collects the points of every step of this route, in step order, across all its
				// legs.
				List<HashMap<String , String>> routeParts = new ArrayList<HashMap<String,String>>();
				
				for(int j = 0; j < jLegs.length(); j++) {
					JSONArray jSteps = ((JSONObject) jLegs.get(j)).getJSONArray("steps");

					for(int k = 0; k < jSteps.length(); k++) {
						// The casts throw if "polyline" or "points" has another JSON type; the
						// Exception handler then returns whatever was already collected.
						JSONObject polyline = (JSONObject) ((JSONObject) jSteps.get(k)).get("polyline");
						String encodedString = (String) polyline.get("points");
						List<LatLng> decodePoints = decodePolyline(encodedString);
						
						for(int index = 0; index < decodePoints.size(); index++ ) {
							HashMap<String, String> point = new HashMap<String, String>();
							// Coordinates are passed on as strings; Double.toString round-trips
							// exactly, so parseDouble in ParseTask gets back the same doubles.
							point.put("lat", Double.toString( (decodePoints.get(index)).latitude ));
							point.put("lng", Double.toString( (decodePoints.get(index)).longitude ));
							
							routeParts.add(point);
						}
					}
					
					routes.add(routeParts);
				}
			}
		
		} catch (JSONException e) {
			// A JSONException, for example from a missing key, stops parsing; routes added before
			// it are still returned.
			e.printStackTrace();
		} catch (Exception e) {
		}

		return routes;
	}
	
}
