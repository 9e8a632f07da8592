package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.EventList;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.items.VideoContainer;
import com.quaberix.flexcoder2.items.WidgetBase;

/**
 * Binds itself as a listener on a bound video container. execute always returns null, and
 * exceptions are swallowed.
 */
public final class ListenerBindAction extends Action
{
	// Bindable fields:
	private static String sourceKey = "Source";
	private byte[] data = null;

	// Design Time
	
	public ListenerBindAction(Context context)
	{
		super(context, 0, Action.TYPE_LISTENER_BIND);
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
				// Only TYPE_VIDEO elements are cast to VideoContainer. Other elements are ignored.
				WidgetBase theElement = sourceBinding.getObject();
				
				// Check element type
				if(theElement != null && theElement.type.compareTo(WidgetBase.TYPE_VIDEO) == 0)
				{
					((VideoContainer)theElement).bindListener(this);
				}
			}
		}
		catch(Exception e) {}
		return null;
	}
	
	// Event Methods
	
	@Override
	public final void registerListeners()
	{
		// This action exposes onChange and onError, not the onSuccess event the other video
		// actions register.
		EventList changeHandler = new EventList(itemContext, EventList.onChange);
		this.events.add(changeHandler);
		EventList faultHandler = new EventList(itemContext, EventList.onError);
		this.events.add(faultHandler);
	}
}
