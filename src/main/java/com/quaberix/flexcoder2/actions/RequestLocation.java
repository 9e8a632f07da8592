/*
 * Requests a location fix from a GPS widget bound to the "Source" input, asking for location
 * permissions first when needed. On API level 23 and above, if a permission is missing, execute
 * registers this object with DynamicActivity as the permission callback and requests both
 * permissions. onPermissionResult then reruns execute when the first result is granted. Once the
 * permissions are in place, or on older API levels, the widget's requestLocation receives this
 * action.
 */
package com.quaberix.flexcoder2.actions;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.interfaces.PermissionListener;
import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.EventList;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.items.LocationItem;
import com.quaberix.flexcoder2.items.WidgetBase;

public final class RequestLocation extends Action implements PermissionListener {
	
	/**
	 * Input key used by execute to find the GPS widget and by toString to show the binding.
	 */
	private static String sourceKey = "Source";
	
	public RequestLocation(Context anContext) {
		super(anContext, 0, TITLE_REQUEST_LOCATION);
	}

	@Override
	public final void registerListeners() {
		
		EventList onStartEvent = new EventList(itemContext, EventList.onStart);
		this.events.add(onStartEvent);
		
		EventList onSuccessEvent = new EventList(itemContext, EventList.onSuccess);
		this.events.add(onSuccessEvent);
		
		EventList onErrorEvent = new EventList(itemContext, EventList.onError);
		this.events.add(onErrorEvent);
		
		EventList onNoProviderEvent = new EventList(itemContext, EventList.onNoProvider);
		this.events.add(onNoProviderEvent);
		
	}

	/**
	 * TargetApi(23) covers checkSelfPermission and requestPermissions, which run only behind the
	 * SDK_INT >= 23 check.
	 */
	@TargetApi(23)
	@Override
    public final String execute() {
		
		try {
			
			InputBinding newInput = this.getInput(RequestLocation.sourceKey);
			
			if (newInput != null) {
				
				WidgetBase inputView = newInput.getObject();
				
				if (inputView != null) {
					
					if (inputView.type.compareTo(WidgetBase.TYPE_SYSTEM_GPS) == 0)  {
						
													
						LocationItem inputWidget = (LocationItem)inputView;
						
						
						if (Build.VERSION.SDK_INT >= 23) {
							
							// Both permissions must be granted to skip the request; if either one
							// is missing, the request asks for both.
							if (DynamicActivity.activityInstance.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || DynamicActivity.activityInstance.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
								
								// The callback is set before the request so that the result is
								// routed to onPermissionResult on this object.
								DynamicActivity.setPermissionCallback(this);
								
								// 205 is the request code for the location permissions
								 DynamicActivity.activityInstance.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 205);
								
							} 
							else 
							{
								
								// The action passes itself to the widget. Apart from onError on an
								// exception, execute fires none of the four events declared in
								// registerListeners.
								inputWidget.requestLocation(this);
								
							}
							
						} else {
						 
							// Below API level 23, location permissions are granted at install
							// time, so the widget is asked directly.
							inputWidget.requestLocation(this);
							
						}  
					
					}
					
				}
				
			}
			
		}
		
		catch (Exception ex) {
			
			this.fireEvent(EventList.onError);
			
		}
		
		return null;
	}

	@Override
    public final String toString()  {
		
		String viewValue = this.displayName;
		
		// Example: display name "Find me" with a source shown as "GPS" gives "Find me (GPS)"; an
		// empty name uses the base class text.
		if (viewValue.compareTo("") != 0) {
			
			InputBinding newInput = this.getInput(RequestLocation.sourceKey);
			
			if (newInput != null) {
				
				viewValue += " (" + newInput.toString() + ")";
				
			}
			
		}
		
		else {
			
			viewValue = super.toString();
			
		}
		
		return viewValue;
	}

	@Override
	public final void onPermissionResult(int requestCode, int[] grantResults) {
		
		// Only request code 205 is handled and other codes are ignored. Only the first entry, fine
		// location, is checked here; the rerun of execute checks both permissions again.
		switch (requestCode) {
        
			case 205: 
        
            // If request is cancelled, the result arrays are empty.
        
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            
					//Call the method again
				
					this.execute();
            
				}
				break;
		}
		
	}

}
