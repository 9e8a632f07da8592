/*
 * Starts GlobalService with an explicit intent whose action is ACTION_LOCALE_CHANGED, built from
 * the activity's application context. Failures are printed and null is returned. toString shows
 * the display name, or the base class text when the display name is empty.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;
import android.content.Intent;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.activities.GlobalService;
import com.quaberix.flexcoder2.items.Action;

public final class StartLocaleService extends Action {
	
	
	public StartLocaleService(Context anContext) {
		super(anContext, 0, TITLE_START_LOCALE_SERVICE);
	}

	@Override
    public final String execute() {
		
		try {
					
			// The class reference makes this an explicit intent aimed at GlobalService only.
			Intent mainService = new Intent(DynamicActivity.activityInstance.getApplicationContext(), GlobalService.class);
			
			mainService.setAction(Intent.ACTION_LOCALE_CHANGED);
			
		
			DynamicActivity.activityInstance.startService(mainService);
		
		
		}
		
		catch (Exception ex) {
			
			ex.printStackTrace();
			
		}
		
		return null;
	}
	
	@Override
    public final String toString()  {
		
		String viewValue = this.displayName;
		
		if (viewValue.compareTo("") == 0)
			viewValue = super.toString();
		
		return viewValue;
	}

	
}
