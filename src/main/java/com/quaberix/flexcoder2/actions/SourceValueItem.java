/*
 * Resolves the bound Source value through ValueResolver and returns it as the action's result.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.items.ValueResolver;

public final class SourceValueItem extends Action
{
	private static String sourceKey = "Source";
	public SourceValueItem(Context iContext)
	{
		super(iContext, 0, TYPE_SOURCE_VALUE);
	}
	
	@Override
	public final String execute()
	{
		// Stays null when Source is unbound or resolution throws; in the latter case the stack
		// trace is printed.
		String result = null;
		try
		{
			InputBinding source = getInput(sourceKey);
			
			if (source != null)
			{
				result = ValueResolver.instance.resolve(source.getDisplayValue());
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return result;
	}
}
