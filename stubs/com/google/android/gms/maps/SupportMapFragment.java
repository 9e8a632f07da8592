/*
 * Stand-in for the Google Maps Android API (a map renderer that no registry serves): the fragment
 * that holds a map. Its view is a plain grey frame; getMapAsync hands its map to the callback
 * from the main looper.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(0xffd0d0d0);
		return view;
	}

	public void getMapAsync(final OnMapReadyCallback callback) {
		if (map == null)
			map = new GoogleMap(this);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(map);
			}
		});
	}
}
