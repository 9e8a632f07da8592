/*
 * Shares the display value of the "Source" input through DynamicActivity.shareText. No events are
 * declared, exceptions are dropped and execute returns null.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.InputBinding;

public final class ShareTextAction extends Action {
	
	/**
	 * Key of the input whose display value becomes the shared text.
	 */
	private static String sourceKey = "Source";
	
	public ShareTextAction(Context anContext) {
		super(anContext, 0, TYPE_SHARE_TEXT);
	}

	@Override
    public final String execute() {
		
		try {
					
			InputBinding sourceInput = this.getInput(ShareTextAction.sourceKey);
			
			if (sourceInput != null) {
				
				String messageText = sourceInput.getDisplayValue();
				
				DynamicActivity.activityInstance.shareText(messageText);
				
			}
			
		}
		
		catch (Exception ex) {
			
			
			
		}
		
		return null;
	}

}
