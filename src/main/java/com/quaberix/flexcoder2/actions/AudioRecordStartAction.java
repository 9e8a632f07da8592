/*
 * Starts recording on the widget bound to Source when that widget is an audio widget. A missing
 * binding, another widget type or an exception does nothing, and execute returns null. This action
 * keeps the inherited toString.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.AudioWidget;
import com.quaberix.flexcoder2.items.EventList;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.items.WidgetBase;

public final class AudioRecordStartAction extends Action
{
	
	
	private static String sourceKey = "Source";
	private byte[] buffer = null;
	
	
	public AudioRecordStartAction(Context context)
	{
		super(context, 0, TYPE_AUDIO_RECORD_START);
	}
	
	@Override
	public void registerListeners()
	{
		EventList startEvent = new EventList(itemContext, EventList.onStart);
		events.add(startEvent);	
	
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
					// widget kinds.
					if (obj.type.compareTo(WidgetBase.TYPE_AUDIO) == 0)
					{
						AudioWidget aw = (AudioWidget) obj;
						aw.startRecording();
					}
				}
			}
		}
		catch(Exception e)
		{
		}
		return null;
	}
	
}
