/*
 * Finds the Source binding's widget and, only when it is a video, casts it and calls pause.
 * registerListeners adds onSuccess and onError handlers, and toString appends the source to the
 * display name.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.EventList;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.items.VideoContainer;
import com.quaberix.flexcoder2.items.WidgetBase;

/**
 * Calls pause on a bound video container. execute always returns null, and any exception is
 * swallowed.
 */
public final class TextAppendAction extends Action
{
	// Bindable fields:
	private static String sourceKey = "Source";

	// Design Time
	
	public TextAppendAction(Context context)
	{
		super(context, 0, Action.TYPE_TEXT_APPEND);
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
				// The type check below guards the VideoContainer cast, so a null or non-video
				// widget is silently ignored.
				WidgetBase theElement = sourceBinding.getObject();
				
				// Check element type
				if(theElement != null && theElement.type.compareTo(WidgetBase.TYPE_VIDEO) == 0)
				{
					((VideoContainer)theElement).pause();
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
		String returnValue = this.displayName;
		InputBinding source;
		
		// A display name "Pause" with source text "clip1" yields "Pause (clip1)". An empty display
		// name yields the inherited text instead.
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
