/*
 * Returns the character count of the bound Source display value as a decimal string, for example
 * "hello" gives "5".
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.InputBinding;

public final class LengthAction extends Action
{
	// Bindable fields:
	private static String sourceKey = "Source";

	// Design Time
	
	public LengthAction(Context context)
	{
		super(context, 0, Action.TYPE_LENGTH);
	}
	
	// Run Time

	// execute
	@Override
	public final String execute()
	{
		InputBinding sourceBinding;
		String source;
		// Stays "0" when the binding or its value is missing or the lookup throws.
		String returnValue = "0";
		
		// Perform the process
		try
		{
			sourceBinding = getInput(sourceKey);
			
			if(sourceBinding != null)
			{
				source = sourceBinding.getDisplayValue();
				
				if(source != null)
				{
					returnValue = source.length() + "";
				}
			}
		}
		catch(Exception e){}
		
		return returnValue;
	}
}
