/*
 * Builds a blue geodesic polyline from a DataTable's latitude and longitude columns. start stores
 * the arguments and runs doInBackground off the UI thread, which reads one LatLng per non-null
 * row. onPostExecute then builds the options on the UI thread and passes them to the callback.
 */
package com.quaberix.flexcoder2.map;

import android.graphics.Color;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.datasource.DataTable;
import com.quaberix.flexcoder2.datasource.Row;

import java.util.ArrayList;
import java.util.List;

final class PolylineLoadTask extends AsyncTask<Void, Void, List<LatLng>> {

	DataTable source;
	String latKey, lngKey;
	PolylineListener callback;

	@Override
	protected final List<LatLng> doInBackground(Void... params) {
		List<LatLng> result = new ArrayList<LatLng>();
		
		// Column indices are looked up once, and rows are then read by position.
		int latIndex = source.indexOfColumn(latKey);
		int lngIndex = source.indexOfColumn(lngKey);
		
		for (int i = 0; i < source.getRowCount(); i++) {
			Row row = source.getRow(i);
			if ( row == null )
				continue;
			
			String latTextBuf = row.getValueAt(latIndex);
			String lngTextBuf = row.getValueAt(lngIndex);
			
			// A missing value counts as 0, so such a row still adds a point.
			if ( latTextBuf == null )
				latTextBuf = "0";
			if ( lngTextBuf == null )
				lngTextBuf = "0";
			
			// As for a marker, a ',' decimal reads as a point, and text that is still not a number
			// counts as 0 like a missing value.
			double lat, lng;
			try {
				lat = Double.parseDouble(latTextBuf.replace(",", "."));
				lng = Double.parseDouble(lngTextBuf.replace(",", "."));
			} catch (NumberFormatException e) {
				lat = 0;
				lng = 0;
			}
			
			result.add(new LatLng(lat, lng));
		}
		
		return result;
	}

	@Override
	protected final void onPostExecute(List<LatLng> latLngs) {
		PolylineOptions options = null;
		// With no points, the callback gets null instead of empty options.
		if ( !latLngs.isEmpty() ) {
			options = new PolylineOptions()
				.width(DynamicActivity.activityInstance.scaleWidth(6))
				.color(Color.BLUE).geodesic(true);
			
			options.addAll(latLngs);
		}
		
		callback.onPolylineReady(options);
		
	}
	
	public final void start(PolylineListener callback, DataTable source,
			String latKey, String lngKey) {
		
		this.callback = callback;
		this.source = source;
		this.latKey = latKey;
		this.lngKey = lngKey;
		
		// The fields are assigned before this check, but execute is reached only when all four are
		// non-null. An AsyncTask can be executed only once, so each load needs a new task.
		if ( callback == null || source == null || latKey == null || lngKey == null ) {
			throw new NullPointerException("Control initialize parameter, maybe null value contains");
		}
	
		execute();
	}

}
