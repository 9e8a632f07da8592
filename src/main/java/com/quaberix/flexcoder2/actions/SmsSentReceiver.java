/*
 * Reports the outcome of one SMS send back to its SmsSender. It unregisters itself on the first
 * broadcast, then fires onSuccess on the owner for RESULT_OK and onError for any other result
 * code.
 */
package com.quaberix.flexcoder2.actions;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quaberix.flexcoder2.items.EventList;

final class SmsSentReceiver extends BroadcastReceiver {
	    	
	private final SmsSender owner;
	
	SmsSentReceiver(SmsSender owner) {		
		this.owner = owner;		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
        context.unregisterReceiver(this);
        switch (getResultCode())
        {
            case Activity.RESULT_OK:
            	
            	owner.fireEvent(EventList.onSuccess);
				
                break;
                
            // Any code other than RESULT_OK, such as a radio or service failure code, is reported
            // as onError.
            default:
            	
            	owner.fireEvent(EventList.onError);
		  	  
            	break;
        }
    }
	
}
