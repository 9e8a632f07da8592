/*
 * Binds the action to the widget under the "Source" input. When that widget's type is audio, it
 * asks the widget to start recording and passes the action itself, so the widget can report back.
 * registerListeners declares onSuccess and onError, but execute fires neither and returns null.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.AudioWidget;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.items.EventList;
import com.quaberix.flexcoder2.items.WidgetBase;

public final class AudioRecordAction extends Action {
	
	
	/**
	 * Input key under which execute looks up the audio widget.
	 */
	private static String sourceKey = "Source";
	
	public AudioRecordAction(Context anContext) {
		super(anContext, 0, TYPE_AUDIO_RECORD);
	}

	@Override
	public final void registerListeners() {
		
		EventList onSuccessEvent = new EventList(itemContext, EventList.onSuccess);
		this.events.add(onSuccessEvent);
		
		EventList onErrorEvent = new EventList(itemContext, EventList.onError);
		this.events.add(onErrorEvent);
		
	}

	@Override
    public final String execute() {
		
		try {
					
			InputBinding sourceInput = this.getInput(AudioRecordAction.sourceKey);
			
			if (sourceInput != null) {
				
				WidgetBase inputView = sourceInput.getObject();
				
				if (inputView != null) {
					
					// A widget of any other type is skipped without firing an event, and so is a
					// missing binding.
					if (inputView.type.compareTo(WidgetBase.TYPE_AUDIO) == 0)  {

						AudioWidget sourceAudioView = (AudioWidget)inputView;
						sourceAudioView.requestRecording(this);
						
					}
					
				}
				
			}
			
		}
		
		catch (Exception ex) {
		
	
			
		}
		
		return null;
	}

	
}
