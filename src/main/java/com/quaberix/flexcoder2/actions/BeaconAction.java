/*
 * Declares five beacon events and checks that the "Source" input is bound to a system beacon
 * widget. execute looks up that widget, compares its type with the beacon type and returns null.
 * onError is fired if an exception escapes the lookup. toString shows the display name followed by
 * the bound source in parentheses, or the base class text when the display name is empty.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.EventList;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.items.WidgetBase;

public final class BeaconAction extends Action {
	
	
	private static String sourceKey = "Source";
	
	public BeaconAction(Context anContext) {
		super(anContext, 0, TYPE_BEACON);
	}

	@Override
	public final void registerListeners() {
		
		EventList didEnterRegionEvent = new EventList(itemContext, EventList.didEnterRegion);
		this.events.add(didEnterRegionEvent);
		
		EventList didExitRegionEvent = new EventList(itemContext, EventList.didExitRegion);
		this.events.add(didExitRegionEvent);
		
		EventList didDetermineStateEvent = new EventList(itemContext, EventList.didDetermineStateForRegion);
		this.events.add(didDetermineStateEvent);
		
		EventList didRangeBeaconsEvent = new EventList(itemContext, EventList.didRangeBeaconsInRegion);
		this.events.add(didRangeBeaconsEvent);
		
		EventList onBeaconServiceConnectEvent = new EventList(itemContext, EventList.onBeaconServiceConnect);
		this.events.add(onBeaconServiceConnectEvent);
		
	}

	@Override
    public final String execute() {
		
		try {
					
			InputBinding sourceInput = this.getInput(BeaconAction.sourceKey);
			
			if (sourceInput != null) {
				
				WidgetBase inputView = sourceInput.getObject();
				
				if (inputView != null) {
					
					// The comparison needs a non-null type on the widget; a null type throws and
					// ends up in the catch below.
					if (inputView.type.compareTo(WidgetBase.TYPE_SYSTEM_BEACON) == 0)  {

						
						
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
		
		String returnString = this.displayName;
		
		// An empty display name falls back to the base class text, so the result is never a bare "
		// (Source)" suffix. Example: display name "Scan" with a source shown as "Beacon1" gives
		// "Scan (Beacon1)".
		if (returnString.compareTo("") != 0) {
			
			InputBinding newInput = this.getInput(BeaconAction.sourceKey);
			
			if (newInput != null) {
				
				returnString += " (" + newInput.toString() + ")";
				
			}
			
		}
		
		else {
			
			returnString = super.toString();
			
		}
		
		return returnString;
	}

	
}
