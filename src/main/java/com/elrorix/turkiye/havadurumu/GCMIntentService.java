/*
 * Receives push messages through the GCM base service and either hands them to the running app or
 * shows a notification. onMessage scans the running tasks. When no task belongs to this package,
 * or another app's task is on top, it posts a notification that reopens ActivityStarter with the
 * push extras. When this app's task is on top, it broadcasts the message and its param through
 * GcmConfig. The registration callback stores the new id and passes it to GcmRegistrar, while
 * unregistration and errors are only logged, and deleted-message counts become a notification.
 */
package com.elrorix.turkiye.havadurumu;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.quaberix.flexcoder.projectactivities.ActivityStarter;
import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.gcm.GcmConfig;
import com.quaberix.flexcoder2.gcm.GcmRegistrar;

import java.sql.Timestamp;
import java.util.List;

public class GCMIntentService extends GCMBaseIntentService {

	 

	@Override
	protected void onMessage(Context context, Intent intent) {

	       Log.i("GCMIntentService", "Received message");
	            String message = getString(R.string.gcm_message);

	            message = intent.getExtras().getString("message");

	            String param = intent.getExtras().getString("param");

	            String time = intent.getExtras().getString("time");

	            String senderId = intent.getExtras().getString("from");

	            boolean notInApp = true;

	            // Any exception during the check, broadcast or notification is caught and dropped,
	            // so the message is then neither broadcast nor shown.
	            try{
	                
	                // Integer.MAX_VALUE asks for the whole task list, and notInApp stays true
	                // unless some task's base activity is in this package.
	                List< ActivityManager.RunningTaskInfo > taskInfo = ((ActivityManager)context.getSystemService( Context.ACTIVITY_SERVICE )).getRunningTasks( Integer.MAX_VALUE );
	                
	                for (ActivityManager.RunningTaskInfo info: taskInfo) {
	                    if (context.getPackageName().equalsIgnoreCase(info.baseActivity.getPackageName())) {
	                        notInApp = false;
	                        break;
	                    }
	                }

	                if (notInApp){
	                	 
	                    // no task of this app is running
	                    showNotification(context, intent.getExtras());

	                }else {
	                    
	                    // the app is running; when it is in front the message is handed over by broadcast
	                	
	                	List< ActivityManager.RunningTaskInfo > runningTasks = ((ActivityManager)context.getSystemService( Context.ACTIVITY_SERVICE )).getRunningTasks( Integer.MAX_VALUE );
	                	
	                    // getRunningTasks lists the most recently active task first, so entry 0
	                    // tells whether this app's task is in front.
	                    boolean isAppInFront = context.getPackageName().equalsIgnoreCase(runningTasks.get(0).baseActivity.getPackageName());
	                    if (isAppInFront){
	                    	GcmConfig.sendBroadcastMessage(context, message, param);
	                    }else{
	                    	showNotification(context, intent.getExtras());
	                    }

	                }

	            }catch(Exception e){


	            }   

	}

	
    public GCMIntentService() {
        super(GcmConfig.senderId);
    }

    @Override
    protected void onRegistered(Context context, String regId) {
        Log.i("GCMIntentService", "Device registered: regId = " + regId);
        
        // The id is stored on the activity before the server registration.
        // DynamicActivity.activityInstance must already exist, or this throws a
        // NullPointerException.
        DynamicActivity.activityInstance.setPushId(regId);
        
        GcmRegistrar.registerDevice(context, regId);
    }

    @Override
    protected void onUnregistered(Context context) {
        Log.i("GCMIntentService", "Device unregistered");
        
    	// Mode 0 is private mode; the "onServer" flag and its expiry time are read from these
    	// preferences.
    	SharedPreferences prefs = context.getSharedPreferences("com.google.android.gcm", 0);
        boolean isRegistered = prefs.getBoolean("onServer", false);
        Log.v("GCMRegistrar", "Is registered on server: " + isRegistered);
        if (isRegistered) {
            // Checks if the information is not stale.
            long expirationTime = prefs.getLong("onServerExpirationTime", -1);
            // A missing expiry reads as -1, which is always in the past, so the flag then counts
            // as expired.
            if (System.currentTimeMillis() > expirationTime) {
                Log.v("GCMRegistrar", "flag expired on: " + new Timestamp(expirationTime));
                isRegistered = false;
            }
        }
        // In either case the method only logs, and nothing is sent anywhere.
        if (!isRegistered) {
            Log.i("GCMIntentService", "Ignoring unregister callback");
        }
        
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.i("GCMIntentService", "Received recoverable error: " + errorId);
        // Returns the base class's answer, which tells the library whether to retry.
        return super.onRecoverableError(context, errorId);
    }

    @Override
    public void onError(String errorId) {
        Log.i("GCMIntentService", "Received error: " + errorId);
    }

    
    // Method to display the notifications
    private static void showNotification(Context context, Bundle extras) {

        long when = System.currentTimeMillis();

        String message = extras.getString("message");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String appName = context.getString(R.string.app_name);

        Intent notificationIntent = new Intent(context, ActivityStarter.class);  

        // Every push extra is copied so that ActivityStarter receives the message data. NEW_TASK
        // is required because the activity is started from a service context.
        notificationIntent.putExtras(extras);

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // with those of the latest message.
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

       int smallIcon = R.drawable.icon;

        Notification.Builder builder = new Notification.Builder(context);

        builder.setSmallIcon(smallIcon);
        builder.setTicker(message);
        builder.setContentTitle(appName);
        builder.setContentText(message);
        builder.setWhen(System.currentTimeMillis());
        // DEFAULT_ALL turns on the default sound, vibration and lights.
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setContentIntent(intent);

        Notification notification = builder.build();
        // The fixed id 0 makes each new notification replace the previous one rather than add
        // another.
        notificationManager.notify(0, notification);
    }

     
     
    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i("GCMIntentService", "Received deleted messages notification");
        // gcm_deleted is formatted with total, and the bundle carries only this text, so opening
        // the notification passes no param.
        String message = getString(R.string.gcm_deleted, total);

        Bundle extras = new Bundle();
        extras.putString("message", message);
        showNotification(context, extras);
    }
}
