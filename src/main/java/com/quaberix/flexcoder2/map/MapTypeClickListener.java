/*
 * Click handler that toggles the host's map type, and does nothing while the host has no map type
 * button.
 */
package com.quaberix.flexcoder2.map;

import android.view.View;

final class MapTypeClickListener implements View.OnClickListener {
	final MapItem host;
	
	MapTypeClickListener(MapItem host) {
		this.host = host;
	}

	@Override
	public final void onClick(View v) {
		if ( host.mapTypeButton != null ) {
			host.toggleMapType();
		}
		
	}

}
