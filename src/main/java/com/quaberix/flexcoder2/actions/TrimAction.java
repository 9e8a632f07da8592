/*
 * Returns the bound Source display value with leading and trailing whitespace removed, for example
 * "  ab " gives "ab".
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.InputBinding;

public final class TrimAction extends Action
{
	// Bindable fields:
	private static String sourceKey = "Source";

	// Design Time
	
	public TrimAction(Context context)
	{
		super(context, 0, Action.TYPE_TRIM);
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
				// A null display value throws here, and the catch makes the result null.
				return sourceBinding.getDisplayValue().trim();
			}
		}
		catch(Exception e) {}
		
		return null;
	}
}
