package com.quaberix.flexcoder2.map;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Supplies the host's overlay view, rendered again from host.page on every call.
 */
final class InfoWindowAdapter implements com.google.android.gms.maps.j {

		final MapItem host;
		
		InfoWindowAdapter(MapItem host) {
			this.host = host;
		}
		
		@Override
		public final View a() {
			// The overlay is created once and reused. Its old children are cleared before each
			// render.
			if ( host.overlay == null )
				host.overlay = new RelativeLayout(host.getContext());
			else
				host.overlay.removeAllViews();
			
			try
			{
				// If rendering fails, the cleared overlay is returned.
				host.overlay = host.page.renderInto(host.overlay, false);
			} catch(Exception e) {}
			return host.overlay;
		}

}
