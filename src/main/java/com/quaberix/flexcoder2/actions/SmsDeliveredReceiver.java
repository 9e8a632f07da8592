/*
 * Handles the delivery report broadcast for one SMS sent by SmsSender. It unregisters itself on
 * the first report, then checks the result code, and takes no action for either outcome.
 */
package com.quaberix.flexcoder2.actions;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SmsDeliveredReceiver extends BroadcastReceiver
{
	private final SmsSender owner;
	
	SmsDeliveredReceiver(SmsSender owner) {		
		this.owner = owner;		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
        // Unregistering first means each instance handles a single broadcast.
        context.unregisterReceiver(this);
        switch (getResultCode())
        {
            case Activity.RESULT_OK:
            	
            	
                break;
            case Activity.RESULT_CANCELED:
            	
               
                break;
               
        }
    }
}
