/*
 * Sends a text message to the number in the "Number" input, with the body taken from the "Message"
 * input. On API level 23 and above, if SEND_SMS is missing, execute registers this object as the
 * permission callback and requests it. onPermissionResult reruns execute once the permission is
 * granted. sendSms gives SmsManager two pending intents and registers one receiver for each, and
 * the sent receiver fires onSuccess or onError on this action.
 */
package com.quaberix.flexcoder2.actions;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.SmsManager;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.interfaces.PermissionListener;
import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.EventList;
import com.quaberix.flexcoder2.items.InputBinding;

public final class SmsSender extends Action implements PermissionListener {
	
	private static String numberKey = "Number";
	private static String messageKey = "Message";
	
		
	public SmsSender(Context anContext) {
		super(anContext, 0, TITLE_SEND_SMS);
	}

	@TargetApi(23)
	@Override
    public final String execute() {
		
		try {
			
			InputBinding phoneNumberInput = this.getInput(SmsSender.numberKey);
			
			InputBinding messageInput = this.getInput(SmsSender.messageKey);
			
			
			String message = messageInput.getDisplayValue();
			// The number stays an empty string when no Number input is bound.
			String phoneNumber = "";
						
			if (phoneNumberInput != null)
				phoneNumber = phoneNumberInput.getDisplayValue();
			
			if (Build.VERSION.SDK_INT >= 23) {
				
				if (DynamicActivity.activityInstance.checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
					
					DynamicActivity.setPermissionCallback(this);
					
					// 207 is the request code for the SMS permission
					 DynamicActivity.activityInstance.requestPermissions(new String[]{Manifest.permission.SEND_SMS}, 207);
					
				} 
				else 
				{
					
					this.sendSms(phoneNumber, message);
					
				}
				
			} else {
			 
				this.sendSms(phoneNumber, message);
			}
			
		}
		
		catch (Exception ex) {
			
			
		}
	  
		return null;
	}

	@Override
	public final void registerListeners() {
					
		EventList onSuccessEvent = new EventList(itemContext, EventList.onSuccess);
		this.events.add(onSuccessEvent);
		
		EventList onErrorEvent = new EventList(itemContext, EventList.onError);
		this.events.add(onErrorEvent);
		
	}

	@Override
	public final void onPermissionResult(int requestCode, int[] grantResults) {
		
		// Only code 207 is handled; rerunning execute reads both inputs again at that time.
		switch (requestCode) {
        
			case 207: 
        
            // If request is cancelled, the result arrays are empty.
        
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            
					//Call the method again
				
					this.execute();
            
				}
				break;
		}
		
	}

	private final void sendSms(String phoneNumber, String message)  {
		
		// These action strings link the pending intents below to the receivers registered for
		// them.
		String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";
	    
	    // Both pending intents use request code 0 and no flags; they differ only by action string,
	    // so each matches its own IntentFilter.
	    PendingIntent sentPI = PendingIntent.getBroadcast(DynamicActivity.activityInstance, 0, new Intent(SENT), 0);

		    
	    PendingIntent deliveredPI = PendingIntent.getBroadcast(DynamicActivity.activityInstance, 0, new Intent(DELIVERED), 0);
		    
        // A new pair of receivers is registered on every send, before sendTextMessage, so they are
        // listening by the time a report arrives; each unregisters itself on its first broadcast.
        DynamicActivity.activityInstance.registerReceiver(new SmsSentReceiver(this), new IntentFilter(SENT));
        
        DynamicActivity.activityInstance.registerReceiver(new SmsDeliveredReceiver(this), new IntentFilter(DELIVERED));
        
	    SmsManager sms = SmsManager.getDefault();
	    // A null service center address makes SmsManager use the default one.
	    sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
		
	}
	
}
