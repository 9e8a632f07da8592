/*
 * Stops playback on the widget bound to Source when that widget is an audio widget. A missing
 * binding, another widget type or an exception does nothing, and execute returns null. The
 * toString override appends the source binding to a non-empty display name.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.AudioWidget;
import com.quaberix.flexcoder2.items.EventList;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.items.WidgetBase;

public final class AudioStopAction extends Action
{
	
	
	
	private static String sourceKey = "Source";
	
	
	public AudioStopAction(Context context)
	{
		super(context, 0, TYPE_AUDIO_STOP);
	}
	
	@Override
	public void registerListeners()
	{
		EventList successEvent = new EventList(itemContext, EventList.onSuccess);
		events.add(successEvent);	
	
		EventList errorEvent = new EventList(itemContext, EventList.onError);
		events.add(errorEvent);
		
	}
	
	@Override
	public String execute()
	{
		
		try
		{
			//get source
			InputBinding sourceBind = getInput(sourceKey);

			if (sourceBind != null)
			{
				WidgetBase obj = sourceBind.getObject();
				if (obj != null)
				{
					// Checking the type string first keeps the cast below from failing on other
					// widget kinds; those are skipped silently.
					if (obj.type.compareTo(WidgetBase.TYPE_AUDIO) == 0)
					{
						AudioWidget aw = (AudioWidget) obj;
						aw.stopPlayback();
					}
				}
			}
		}
		catch(Exception e)
		{
		}
		return null;
	}
	
	@Override
	public String toString()
	{
		String returnString = displayName;
		if(returnString.compareTo("") == 0)
		{
			returnString = super.toString();
		}
		else
		{
			InputBinding sourceBinding = getInput(sourceKey);
			if(sourceBinding != null)
			{
				returnString = returnString + " (" + sourceBinding.toString() + ")";
			}
		}
		return returnString;	
	}
}
