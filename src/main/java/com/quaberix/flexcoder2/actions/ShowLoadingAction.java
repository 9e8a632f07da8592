package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.InputBinding;

/**
 * Shows the bound text as the activity's loading message. execute always returns null.
 */
public final class ShowLoadingAction extends Action
{
	// Bindable fields:
	private static String sourceKey = "Source";

	// Design Time
	
	public ShowLoadingAction(Context context)
	{
		super(context, 0, Action.TYPE_SHOW_LOADING);
	}
	
	public ShowLoadingAction(Context context, String text)
	{
		super(context, 0, Action.TYPE_SHOW_LOADING);
		
		// This requires the Source binding to exist once the base constructor has run. A null
		// binding throws here.
		getInput(sourceKey).setText(text);
	}
	
	// Run Time

	@Override
	public final String execute()
	{
		InputBinding sourceBinding;
		
		try
		{
			sourceBinding = getInput(sourceKey);
			
			if(sourceBinding != null)
			{
				// This requires DynamicActivity.activityInstance to be set. Otherwise the
				// exception is swallowed and nothing is shown.
				DynamicActivity.activityInstance.showLoadingMessage(sourceBinding.getDisplayValue());
			}
		}
		catch(Exception e) {}
		
		return null;
	}
}
