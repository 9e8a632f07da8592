/*
 * Returns the slice of the bound String value between the firstIndex and endIndex bindings, for
 * example "abcdef" with 1 and 4 gives "bcd".
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.InputBinding;

public final class SubstringAction extends Action
{
	// Bindable fields:
	private static String stringKey = "String";
	private static String firstIndexKey = "firstIndex";
	private static String endIndexKey = "endIndex";

	// Design Time
	
	public SubstringAction(Context context)
	{
		super(context, 0, Action.TYPE_SUBSTRING);
	}
	
	// Run Time

	// execute
	@Override
	public final String execute()
	{
		String returnValue = null;
		InputBinding stringBinding, firstIndexBinding, endIndexBinding;
		int firstIndex, endIndex;
		String theString;
		
		// Perform the process
		try
		{
			stringBinding = getInput(stringKey);
			
			firstIndexBinding = getInput(firstIndexKey);
			
			endIndexBinding = getInput(endIndexKey);
			
			// A missing index binding, non-numeric text or out-of-range indexes throw, and the
			// catch leaves the result null.
			firstIndex = Integer.parseInt(firstIndexBinding.getDisplayValue());
			
			endIndex = Integer.parseInt(endIndexBinding.getDisplayValue());
			
			theString = "";
			
			// Without a String binding the slice is taken from empty text.
			if(stringBinding != null)
			{
				theString = stringBinding.getDisplayValue();
			}
			
			// endIndex is exclusive, as in String.substring.
			returnValue = theString.substring(firstIndex, endIndex);
		}
		catch(Exception e){}
		
		return returnValue;
	}
}
