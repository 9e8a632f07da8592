package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.EventList;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.items.VideoCaptureItem;
import com.quaberix.flexcoder2.items.WidgetBase;

/**
 * Registers itself as the callback of a bound video capture item. execute always returns null,
 * and exceptions are swallowed.
 */
public final class CaptureVideoAction extends Action
{
	// Bindable fields:
	private static String sourceKey = "Source";

	// Design Time
	
	public CaptureVideoAction(Context context)
	{
		super(context, 0, Action.TYPE_CAPTURE_VIDEO);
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
				// Only TYPE_VIDEO_RECORD elements are cast to VideoCaptureItem. Anything else is
				// ignored.
				WidgetBase theElement = sourceBinding.getObject();
				
				// Check element type
				if(theElement != null && theElement.type.compareTo(WidgetBase.TYPE_VIDEO_RECORD) == 0)
				{
					((VideoCaptureItem)theElement).setCallback(this);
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
		// Success and error are the only events this action exposes to handlers.
		EventList successHandler = new EventList(itemContext, EventList.onSuccess);
		this.events.add(successHandler);
		EventList faultHandler = new EventList(itemContext, EventList.onError);
		this.events.add(faultHandler);
	}
}
