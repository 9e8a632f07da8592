/*
 * Second stage of a directions request. It parses the downloaded JSON off the UI thread with
 * DirectionsParser. On the UI thread it turns each route's "lat"/"lng" string maps into a
 * LinkedList of LatLng and gives them to the request's RouteListener.
 */
package com.quaberix.flexcoder2.directions;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

final class ParseTask extends AsyncTask<String, Integer, List<List<HashMap<String,String>>> >{

	final DirectionsRequest request;
	
	ParseTask(DirectionsRequest request) {
		this.request = request;
	}
	
	private static List<List<HashMap<String, String>>> parse(String... jsonData) {
		
		JSONObject jObject;
		// Stays null when the text is not valid JSON, for example the "" returned by a failed
		// download.
		List<List<HashMap<String, String>>> routes = null;
			
			try{
				jObject = new JSONObject(jsonData[0]);
				routes = DirectionsParser.parseRoutes(jObject);
			} catch(Exception e){
				e.printStackTrace();
			}
		return routes;
	}
	
	/** Executing parsing route with background thread */
	@Override
	protected final List<List<HashMap<String,String>>> doInBackground(String... jsonData) {
		return parse(jsonData);
	}
	
	/** Executed when parser back thread task completed */
	@Override
	protected final void onPostExecute(List<List<HashMap<String, String>>> result) {
		LinkedList<LinkedList<LatLng>> routes = new LinkedList<LinkedList<LatLng>>();
		
		// Convert parsed route points to LatLng lists; a failed parse gives no routes
		if ( result != null ) {
			// Route order is kept, so routes.get(0) is the first route in the response.
			for(int i = 0; i < result.size(); i++) {
				LinkedList<LatLng> points = new LinkedList<LatLng>();

				List<HashMap<String,String>> path = result.get(i);
				
				for(int index = 0; index < path.size(); index++) {
					HashMap<String,String> routePoints = path.get(index);
					
					double lat = Double.parseDouble(routePoints.get("lat"));
					double lng = Double.parseDouble(routePoints.get("lng"));
					
					LatLng position = new LatLng(lat, lng);
					
					points.add(position);
				}
				routes.add(points);
			}
		}
		// After a failed parse the listener is still called, with an empty list.
		if ( request.listener != null )
			request.listener.onRoutesReady(routes);
		
	}

}
