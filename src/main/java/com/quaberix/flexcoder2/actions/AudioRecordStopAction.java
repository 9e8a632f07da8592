/*
 * Stops recording on the audio widget bound to Source and reports the outcome through the action's
 * own event lists, which registerListeners declares.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.AudioWidget;
import com.quaberix.flexcoder2.items.EventList;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.items.WidgetBase;

/**
 * Stops recording when the bound widget is an audio widget, then fires On Stop; a failure fires
 * On Error.
 */
public final class AudioRecordStopAction extends Action
{
	
	
	private static String sourceKey = "Source";
	private byte[] buffer = null;
	
	
	public AudioRecordStopAction(Context context)
	{
		super(context, 0, TYPE_AUDIO_RECORD_STOP);
	}
	
	@Override
	public void registerListeners()
	{
		EventList stopEvent = new EventList(itemContext, EventList.onStop);
		events.add(stopEvent);	
	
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
					if (obj.type.compareTo(WidgetBase.TYPE_AUDIO) == 0)
					{
						AudioWidget aw = (AudioWidget) obj;
						aw.stopRecording();
						// Fired only after stopRecording returns normally; a missing binding or a
						// non-audio widget fires neither event.
						fireEvent(EventList.onStop);
					}
				}
			}
		}
		catch(Exception e)
		{
			// Any exception from the lookup, the type check or stopRecording lands here, so On
			// Error is fired in place of On Stop.
			fireEvent(EventList.onError);
		}
		return null;
	}
	
}
