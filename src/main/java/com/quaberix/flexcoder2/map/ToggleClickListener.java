/*
 * Click handler that flips the host's follow-location setting through setFollowLocation, but only
 * while the host has a follow button.
 */
package com.quaberix.flexcoder2.map;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {

	final MapItem host;
	
	ToggleClickListener(MapItem host) {
		this.host = host;
	}
	
	@Override
	public final void onClick(View v) {
		if ( host.followButton != null ) {
			boolean toggle = !host.followLocation;
			host.setFollowLocation(toggle);
		}
	}

}
