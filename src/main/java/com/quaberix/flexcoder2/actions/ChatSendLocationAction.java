/*
 * Sends a location message through a chat widget. execute reads the "Source" input for the widget
 * and the "Data" input for the text, then calls sendLocation when the widget's type is chat. It
 * declares no events, drops exceptions and returns null. toString uses the same
 * display-name-plus-source format as the other chat action.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ChatView;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.items.WidgetBase;

public final class ChatSendLocationAction extends Action {
	
	private static String sourceKey = "Source";
	private static String dataKey = "Data";
	
	public ChatSendLocationAction(Context anContext) {
		super(anContext, 0, TYPE_CHAT_SEND_LOCATION);
	}

	@Override
	public final void registerListeners() {
		
	}

	@Override
    public final String execute() {
		
		try {
			
			InputBinding newInput = this.getInput(ChatSendLocationAction.sourceKey);
			// Data is read before the Source check, but its value is used only once a chat widget
			// is found.
			InputBinding dataInput = this.getInput(ChatSendLocationAction.dataKey);
			
			if (newInput != null) {
				
				WidgetBase inputView = newInput.getObject();
				
				// A null widget short-circuits the test before its type is read.
				if (inputView != null && inputView.type.compareTo(WidgetBase.TYPE_CHAT) == 0)  {
					
					String messageText = dataInput.getDisplayValue();
					((ChatView)inputView).sendLocation(messageText);
					
				}
				
			}
			
		}
		
		catch (Exception ex) {
			
			
			
		}
		
		
		return null;
	}

	@Override
    public final String toString()  {
		
		String returnString = this.displayName;
		
		if (returnString.compareTo("") != 0) {
			
			InputBinding newInput = this.getInput(ChatSendLocationAction.sourceKey);
			
			if (newInput != null) {
				
				returnString += " (" + newInput.toString() + ")";
				
			}
			
		}
		
		else {
			
			returnString = super.toString();
			
		}
		
		return returnString;
	}
	
}
