/*
 * Gets location fixes for one MapItem at a time. start records the map and removes earlier
 * updates. Then, for each enabled provider, it picks the better of the GPS and network last-known
 * fixes, sends it at once if it is recent, and registers for live updates. Live fixes pass through
 * GpsLocationListener and notifyLocation to the map.
 */
package com.quaberix.flexcoder2.map;

import android.content.Context;
import android.content.ContextWrapper;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

public final class LocationHelper extends ContextWrapper {
	
	private MapItem listener;
	private GpsLocationListener gpsListener;

    private LocationManager locationManager;
    boolean gpsCached = false, networkCached = false;
   
    public LocationHelper(Context context) {
    	super(context);
    	this.locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);

    	this.gpsListener = new GpsLocationListener(this);
    }
    
    private void requestProvider(String provider) {
    	if (locationManager.isProviderEnabled(provider)) {
    		networkCached = true;
    		Location bestLocation = null;
    		Location gpsLocation = getLastKnown(LocationManager.GPS_PROVIDER);
    		Location networkLocation = getLastKnown(LocationManager.NETWORK_PROVIDER);
    		boolean preCachedData = false;
    		
    		// When at most one last-known fix exists, that fix, if there is one, is used as it is.
    		if ( gpsLocation == null || networkLocation == null ) {
    			if ( gpsLocation != null ) {
    				bestLocation = gpsLocation;
    				gpsCached = true;
    				Log.i("gpsobject", "gps loc cached find : " + gpsLocation.getLatitude());
    			} else if ( networkLocation != null ) {
    				bestLocation = networkLocation;
    				gpsCached = true;
    				Log.i("gpsobject", "networkLocFind cached find : " + networkLocation.getLatitude());
    			}
    			
    		} else {
    			if ( networkLocation == null ) {
    				bestLocation = gpsLocation;
    			} else {
    				// Of two fixes, one that is more than 120000 ms (2 minutes) newer wins
    				// outright.
    				long timeDelta = gpsLocation.getTime() - networkLocation.getTime();
    				boolean isSignificantlyNewer = timeDelta > 120000;
    				boolean isSignificantlyOlder = timeDelta < -120000;
    				boolean isNewer = timeDelta > 0;
    				
    				if ( isSignificantlyNewer )
    					bestLocation = gpsLocation;
    				else if ( isSignificantlyOlder )
    					bestLocation = networkLocation;
    				else {
    					// Otherwise accuracy decides: a smaller radius is better, and the cast
    					// drops the fraction. Example: GPS is 60 s newer at 20.5 m and network is
    					// at 15 m. The delta is 5, so GPS is less accurate; the providers differ,
    					// so network is chosen.
    					int accuracyDelta = (int) (gpsLocation.getAccuracy() - networkLocation.getAccuracy());
    					boolean isLessAccurate = accuracyDelta > 0;
    					boolean isMoreAccurate = accuracyDelta < 0;
    					boolean isSignificantlyLessAccurate = accuracyDelta > 200;
    					
    					String gpsProvider = gpsLocation.getProvider();
    					String networkProvider = networkLocation.getProvider();
    					boolean isFromSameProvider = (gpsProvider == null)  ? (networkProvider == null) : gpsProvider.equals(networkProvider);
    					
    					if ( isMoreAccurate )
    						bestLocation = gpsLocation;
    					else if ( isNewer && !isLessAccurate )
    						bestLocation = gpsLocation;
    					else if ( isNewer && !isSignificantlyLessAccurate && isFromSameProvider )
    						bestLocation = gpsLocation;
    					else
    						bestLocation = networkLocation;
    				}
    			}
    		}
    		
    		if ( bestLocation != null ) {
    			long locTime = bestLocation.getTime();
    			long now = System.currentTimeMillis();
    			
    			Log.d("gpsobject", "cached time/ now : " + locTime + " / " + now);
    			
    			// A fix older than 1440000 ms (24 minutes) is not sent; a 30-minute-old fix, for
    			// example, waits for live updates.
    			if ( ( now - locTime ) > 1440000 )
    				preCachedData = false;
    			else
    				preCachedData = true;
    		} else {
    			preCachedData = false;
    		}
    		
    		if ( preCachedData )
    			this.notifyLocation(bestLocation);
    		
    		// Asks for updates at least 1000 ms and 5 m apart. Both providers share gpsListener,
    		// so fixes from either one reach notifyLocation.
    		locationManager.requestLocationUpdates(provider, 1000, 5, this.gpsListener);
    	}
    }
    
    /**
     * Returns null when the provider has no stored fix.
     */
    private Location getLastKnown(String locationProvider) {
    	return locationManager.getLastKnownLocation(locationProvider);
    }
    
    public final void notifyLocation(Location location) {
    	// Drops null fixes, and any fix that arrives before start has set a map.
    	if ( location != null && this.listener != null ) {
    		this.listener.onLocationChanged(location);
    	}
    }
    
    /**
     * Removes the live updates, when listener is the map that start last served.
     */
    public final void stop(MapItem listener) {
    	if ( this.listener == listener )
    		locationManager.removeUpdates(this.gpsListener);
    }
    
    public final void start(MapItem listener) {
    	this.listener = listener;
    	
    	Log.i("gpsobject", "networkLocaciton started");
    	
		// Clears any earlier registration first, so calling start again does not add a second set
		// of updates on gpsListener.
		try {
			this.gpsListener.stop();
			gpsCached = false;
			networkCached = false;
			locationManager.removeUpdates(this.gpsListener);
		} catch(Exception e) {}
		
		try{
			if( locationManager == null )
				locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
						
			// GPS is tried before network. Each enabled provider repeats the cached-fix choice, so
			// one cached fix can be sent twice.
			requestProvider(LocationManager.GPS_PROVIDER);
			requestProvider(LocationManager.NETWORK_PROVIDER);
			
		} catch(Exception e){
			// Errors such as a SecurityException when location permission is missing are printed,
			// and start returns normally.
			e.printStackTrace();
		}
    }
}
