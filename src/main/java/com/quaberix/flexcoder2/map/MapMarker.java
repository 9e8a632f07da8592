/*
 * Holds one map marker: a position parsed from text, an index in the MARKERS sequence, row data
 * and an icon scaled to the host's marker size. The position round-trips through serialize and
 * deserialize as "lat;lng", and the MarkerOptions are built from it when first needed.
 */
package com.quaberix.flexcoder2.map;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quaberix.flexcoder2.datasource.Row;
import com.quaberix.flexcoder2.items.ImageSource;
import com.quaberix.flexcoder2.managers.AppUtils;
import com.quaberix.flexcoder2.managers.SequenceManager;

public final class MapMarker {
	private double lat, lng;

	private LatLng position;
	private MarkerOptions markerOptions;

	public ImageSource iconSource;
	
	private boolean selected = false;
	public int index = 0;
	
	public Bitmap icon;
	public Row data;
	
	public MapItem host;
	
	public MapMarker(MapItem host, int index, String latText, String lngText) {
		// An index of -1 takes the next MARKERS counter; whatever the index, it is then stored
		// back into that sequence.
		if ( index == -1 )
			index = SequenceManager.getInstance().nextCounter(SequenceManager.MARKERS);
		
		this.host = host;
		this.index = index;
		SequenceManager.getInstance().storeValue(SequenceManager.MARKERS, index);
		
		try {
			// Comma decimals are accepted, so "37,5" reads as 37.5; if either text fails to parse,
			// both coordinates become 0.
			lat = Double.parseDouble(latText.replace(",", "."));
			lng = Double.parseDouble(lngText.replace(",", "."));
		}
		catch(Exception e) {
			lat = 0;
			lng = 0;
		}
		
		this.position = new LatLng(lat, lng);
		
		this.iconSource = new ImageSource(-1);
	}

	/**
	 * Scales the icon to host.getMarkerWidth() by host.getMarkerHeight(). If scaling throws, for example
	 * on a null icon or zero size, the unscaled icon is returned.
	 */
	private Bitmap scaledIcon() {
		Bitmap scaled;
		try{
			
			scaled = Bitmap.createScaledBitmap(
					icon, host.getMarkerWidth(), host.getMarkerHeight(), true);
			
		} catch (Exception e){
			scaled = icon;
		}
		return scaled;
	}
	
	public final String serialize() {
		// Example: lat 37.5 and lng 127.0 give "37.5;127.0", which deserialize reads back.
		return lat + ";" + lng;
	}
	
	public final void deserialize(String source) {
		try{
			String[] segments = AppUtils.splitOnChar(source, ';');
			// Text that does not split into exactly two segments leaves the marker unchanged.
			if ( segments.length == 2 ) {
				lat = Double.parseDouble(segments[0]);
				lng = Double.parseDouble(segments[1]);
				position = new LatLng(lat, lng);
				// Updates the options as well, because they copy the position only when first
				// created.
				getMarkerOptions().position(position);
			}
		} catch(Exception e) {
			
		}
	}
	
	public final void setSelected(boolean value) {
		this.selected = value;
	}
	
	public final LatLng getPosition() {
		return position;
	}
	
	public final MarkerOptions getMarkerOptions() {
		if ( markerOptions == null ) {
			markerOptions = new MarkerOptions();
			markerOptions.position(position);
		}
		return markerOptions;
	}
	
	public final Bitmap getIcon() {
		// Scales the icon on every call rather than caching the result.
		return scaledIcon();
	}
}
