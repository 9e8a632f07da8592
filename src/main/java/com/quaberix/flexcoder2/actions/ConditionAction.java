/*
 * Evaluates the action's condition, if one is set, and passes a boolean outcome to the shared
 * activity's page manager. With no condition the outcome is false, and exceptions are printed.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.Action;

public final class ConditionAction extends Action
{
	
	
	
	
	
	
	public ConditionAction(Context context)
	{
		super(context, 0, TYPE_CONDITION);
	}

	
	
	@Override
	public String execute()
	{
		
		try
		{
			
			
			boolean result  = false;
			
			if(condition != null)
			{
				if(!condition.evaluate(this))
				{
					result = true;
				}
			}
			
			DynamicActivity.activityInstance.pageManager.setConditionResult(result);
			
 
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	
}
