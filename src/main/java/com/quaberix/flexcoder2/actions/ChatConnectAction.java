/*
 * Connects a chat widget chosen through the "Source" input: execute calls connect on it only when
 * its type is chat, then returns null. No events are declared and any exception is swallowed.
 * toString appends the source binding in parentheses to a non-empty display name and otherwise
 * uses the base class text.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ChatView;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.items.WidgetBase;

public final class ChatConnectAction extends Action {
	
	
	private static String sourceKey = "Source";
	
	public ChatConnectAction(Context anContext) {
		super(anContext, 0, TYPE_CHAT_CONNECT);
	}

	@Override
	public final void registerListeners() {
		
	}

	@Override
    public final String execute() {
		
		try {
					
			InputBinding newInput = this.getInput(ChatConnectAction.sourceKey);
			
			if (newInput != null) {
				
				WidgetBase inputView = newInput.getObject();
				
				if (inputView != null) {
					
					// The type check guards the cast below; a widget of another type is left
					// untouched.
					if (inputView.type.compareTo(WidgetBase.TYPE_CHAT) == 0)  {

						ChatView chatView = (ChatView)inputView;
						chatView.connect();
						
					}
					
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
			
			InputBinding newInput = this.getInput(ChatConnectAction.sourceKey);
			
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
