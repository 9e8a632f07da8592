/*
 * Tests the bound Source text against the bound Expression as a regular expression and fires
 * onTrue or onFalse.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.EventList;
import com.quaberix.flexcoder2.items.InputBinding;

public final class RegexMatchItem extends Action
{
	private static String sourceKey = "Source";
	private static String expressionKey = "Expression";
	
	public RegexMatchItem(Context iContext)
	{
		super(iContext, 0, TYPE_REGEX_MATCH);
	}
	
	@Override
	public final String execute()
	{
		try
		{
			InputBinding source = getInput(sourceKey);
			InputBinding expression = getInput(expressionKey);
			// Without an Expression binding this throws, and the empty catch ends the call with no
			// event fired; an unbound Source is matched as empty text.
			String exp = expression.getDisplayValue();
			String sourceString = "";
			
			if (source != null)
			{
				sourceString = source.getDisplayValue();
			}
			
			// String.matches needs the whole text to match: with expression a+, the text aaa fires
			// onTrue and baa fires onFalse. An invalid expression throws and fires neither.
			fireEvent((sourceString.matches(exp))?EventList.onTrue:EventList.onFalse);
		}
		catch(Exception ex)
		{
		}
		
		return null;
	}
	
	@Override
	public final void registerListeners()
	{
		EventList list = null;
		list = new EventList(itemContext, EventList.onTrue);
		events.add(list);
		list = new EventList(itemContext, EventList.onFalse);
		events.add(list);
	}
}
