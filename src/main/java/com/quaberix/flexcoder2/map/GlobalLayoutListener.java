package com.quaberix.flexcoder2.map;

import android.view.ViewTreeObserver;

final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final MapItem host;
	
	GlobalLayoutListener(MapItem host) {
		this.host = host;
	}
	
	/** 
	 * Map container layout listener. Clears the container, detaches an attached
	 * map fragment and attaches the map fragment to the container again.
	 */
	@Override
	public final void onGlobalLayout() {
		// Unregistering first makes this a one-shot listener. Changing children below triggers
		// more layout passes.
		host.container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		
		if(host.container.getChildCount() > 0) {
			host.container.removeAllViews();
		}
		
		if ( host.mapFragment != null && host.mapFragment.isAdded() )
			host.detachMapFragment();
		
		// Re-attaches into the container by its view id, so the container needs an id.
		MapItem.attachMapFragment(host, host.container.getId());
	}

}
