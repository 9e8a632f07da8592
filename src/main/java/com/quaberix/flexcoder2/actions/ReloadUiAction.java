/*
 * Asks the static current DynamicActivity to refresh its UI and returns null. toString shows the
 * display name, or the inherited text when that name is empty.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.Action;

public final class ReloadUiAction extends Action
{
	// Design Time
	
	public ReloadUiAction(Context context)
	{
		super(context, 0, Action.TYPE_RELOAD_UI);
	}
	
	// Run Time

	@Override
	public final String execute()
	{		
		// Perform the process
		try
		{
			DynamicActivity.activityInstance.refreshUi();
		}
		catch(Exception e) 
		{
			// A missing activity instance or a refresh failure is only printed.
			e.printStackTrace();
		}
		return null;
	}
	
	// Event Methods
	
	@Override
	public final String toString()
	{
		String returnValue = this.displayName;
		
		if(returnValue.compareTo("") == 0)
		{
			returnValue = super.toString();
		}
		
		return returnValue;
	}
}
