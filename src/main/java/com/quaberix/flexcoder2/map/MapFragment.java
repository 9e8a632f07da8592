/*
 * Map fragment that fetches its GoogleMap asynchronously on first creation. It registers itself
 * for camera, click, long-click, info-window and marker-click events and forwards each one to its
 * MapItem host. The map reaches the host in onMapReady and is dropped in onDestroyView. Destroying
 * the fragment also stops the host's location updates.
 */
package com.quaberix.flexcoder2.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.quaberix.flexcoder2.tools.Logger;

import java.util.concurrent.atomic.AtomicInteger;

public final class MapFragment extends SupportMapFragment
	implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener,
	GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback {
	private MapItem host;

    private View mapView;
	private static AtomicInteger idCounter = new AtomicInteger();
	
	public static String newMapId() {
		// Each call gives a new id, "mapid##0", then "mapid##1" and so on; the AtomicInteger keeps
		// ids distinct across threads.
		return String.format("mapid##%s", idCounter.getAndIncrement());
	}
	
	public MapFragment(MapItem host) {
		this.host = host;
	}
	
	public final View getMapView() {
		return this.mapView;
	}
	
	private GoogleMap map;
    
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
				
		// Kept so that getMapView can hand the map's view to callers.
		this.mapView = super.onCreateView(inflater, container, savedInstanceState);                  
		// Describes the map view for accessibility services.
		this.mapView.setContentDescription("map fragment");
		return mapView;
    }
	
	/**
	 * Keeps the asynchronously acquired GoogleMap, registers this fragment
	 * as its listener and hands the map to the host.
	 */
	@Override
	public final void onMapReady(GoogleMap map) {
			Logger.debug("Map Initialize success...");
							
			// Stored before the listeners are set and the host is called, so currentMap() already
			// returns the map when the host reacts.
			this.map = map;
			
			// All are registered before host.onMapReady so events reach the host from the start.
			map.setOnCameraChangeListener(this);
			map.setOnMarkerClickListener(this);
			map.setOnMapLongClickListener(this);
			map.setOnInfoWindowClickListener(this);
			map.setOnMapClickListener(this);
			
			host.onMapReady(map);
		
	}
	
	@Override
	public final void onCameraChange(CameraPosition position) {
		this.host.onCameraChange(position);
	}

	@Override
	public final void onMapClick(LatLng point) {
		this.host.onMapClick(point);
	}
	
	@Override
	public final void onInfoWindowClick(Marker marker) {
		this.host.onInfoWindowClick(marker);
	}
	
	@Override
	public final void onMapLongClick(LatLng point) {
		this.host.onMapLongClick(point);
	}
	
	@Override
	public final boolean onMarkerClick(Marker marker) {
		// The host's result decides the default handling: true consumes the click, so the map
		// neither moves the camera nor opens the info window.
		return this.host.onMarkerClick(marker);
	}
	
	/**
	 * Null before onMapReady and after onDestroyView().
	 */
	public final GoogleMap currentMap() {
		return this.map;
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			// Request the map only on first creation.
			getMapAsync(this);
		}
	}
	
	@Override
	public final void onDestroy() {
		// The map's live location updates end with it.
		host.stopLocation();
		super.onDestroy();
	}
	
	@Override
	public final void onDestroyView() {
		this.map = null;
		super.onDestroyView();
	}

}
