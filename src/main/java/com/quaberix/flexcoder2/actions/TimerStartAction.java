package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.EventList;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.items.TimerItem;
import com.quaberix.flexcoder2.items.WidgetBase;

/**
 * Refreshes a bound timer widget. execute always returns null, and any exception is swallowed.
 */
public final class TimerStartAction extends Action
{
	// Bindable fields:
	private static String sourceKey = "Source";

	// Design Time
	
	public TimerStartAction(Context context)
	{
		super(context, 0, Action.TYPE_TIMER_START);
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
				// The type check guards the TimerItem cast. Missing or non-timer elements are
				// ignored.
				WidgetBase theElement = sourceBinding.getObject();
				
				// Check element type
				if(theElement != null && theElement.type.compareTo(WidgetBase.TYPE_TIMER) == 0)
				{
					((TimerItem)theElement).refresh();
				}
			}
		}
		catch(Exception e){}
		return null;
	}
	
	// Event Methods
	
	@Override
	public final void registerListeners()
	{
		EventList successHandler = new EventList(itemContext, EventList.onSuccess);
		this.events.add(successHandler);
		EventList faultHandler = new EventList(itemContext, EventList.onError);
		this.events.add(faultHandler);
	}
	
	@Override
	public final String toString()
	{
		// An empty label falls back to the base description. Otherwise the source binding is
		// appended, for example "Tick (source)".
		String returnValue = this.displayName;
		InputBinding source;
		
		if(returnValue.compareTo("") != 0)
		{
			source = getInput(sourceKey);
			
			if(source != null)
			{
				returnValue += " (" + source.toString() + ")";
			}
		}
		else
		{
			returnValue = super.toString();
		}
		
		return returnValue;
	}
}
