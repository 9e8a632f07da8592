package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.items.WidgetBase;

/**
 * Calls onSelect on the bound element, whatever its type, since there is no type check. execute
 * always returns null, and exceptions are swallowed.
 */
public final class PressAction extends Action
{
	// Bindable fields:
	private static String sourceKey = "Source";

	// Design Time
	
	public PressAction(Context context)
	{
		super(context, 0, Action.TYPE_PRESS);
	}

	// Run Time

	@Override
	public final String execute()
	{
		InputBinding sourceBinding;
		
		// Perform process
		try
		{
			sourceBinding = this.getInput(sourceKey);
			
			if(sourceBinding != null)
			{
				WidgetBase theElement = sourceBinding.getObject();
				if(theElement != null)
				{
					theElement.onSelect();
				}
			}
		}
		catch(Exception e) {}
		return null;
	}
}
