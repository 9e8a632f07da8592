/*
 * Builds every marker's info window from the host's page, reusing one RelativeLayout overlay. The
 * marker argument is not used, so all markers show the same content.
 */
package com.quaberix.flexcoder2.map;

import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

final class InfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		final MapItem host;
		
		InfoWindowAdapter(MapItem host) {
			this.host = host;
		}
		
		@Override
		public final View getInfoWindow(Marker marker) {
			if ( host.overlay == null )
				host.overlay = new RelativeLayout(host.getContext());
			else
				host.overlay.removeAllViews();
			
			try
			{
				// If rendering fails, the overlay stays as it is, which may be empty.
				host.overlay = host.page.renderInto(host.overlay, false);
			} catch(Exception e) {}
			return host.overlay;
		}

}
