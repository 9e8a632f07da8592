/*
 * Opens a system settings screen chosen by name. execute reads the display value of the "Setting
 * Type" input, matches it against the names in settingNames and starts the matching Settings
 * intent through DynamicActivity. Most branches go through startSettingsIntent, which swallows
 * launch failures. The two phone-related branches build an explicit intent on API level 15 and
 * below. An unknown or null name opens nothing, and execute returns null on every path.
 */
package com.quaberix.flexcoder2.actions;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.InputBinding;

public final class OpenSettings extends Action {
	
	public OpenSettings(Context anContext) {
		super(anContext, 0, TITLE_OPEN_SETTINGS);
	}

	/**
	 * Names accepted by the Setting Type input. Each of the fourteen has a matching branch in
	 * execute, and any other string opens nothing.
	 */
	public static String[] settingNames = {
		"SETTINGS", "APN_SETTINGS", "LOCATION_SOURCE_SETTINGS",
		"SECURITY_SETTINGS", "WIFI_SETTINGS", "BLUETOOTH_SETTINGS",
		"SOUND_SETTINGS", "DISPLAY_SETTINGS", "APPLICATION_SETTINGS",
		"NETWORK_OPERATOR_SETTINGS", "DATA_ROAMING_SETTINGS", "NOTIFICATION_SETTINGS",
		"BATTERY_SAVER_SETTINGS", "WIRELESS_SETTINGS"
	};
	
	/**
	 * Starts an implicit intent for the given action string. Any exception, such as no activity
	 * being able to handle it, is caught and ignored, so the caller gets no sign of failure.
	 */
	private  static void startSettingsIntent(String settingIntentName) {
		
		try {
			
			Intent intent = new Intent(settingIntentName);
			DynamicActivity.activityInstance.startActivity(intent);
			
		}
		
		catch (Exception ex) {
			
		}
				
	}
	
	private static String settingTypeKey = "Setting Type";
	
	@Override
    public final String execute() {
		
		
		try {
			
			InputBinding settingTypeInput = this.getInput(OpenSettings.settingTypeKey);
			
			if (settingTypeInput != null) {
				
				String settingIntentName = settingTypeInput.getDisplayValue();
				
				if (settingIntentName != null) {
					
					// Matching is exact and case-sensitive: "wifi_settings" matches no branch and
					// opens nothing.
					if (settingIntentName.compareTo("SETTINGS") == 0)  {
						
						OpenSettings.startSettingsIntent(android.provider.Settings.ACTION_SETTINGS);
						
					}
					
					else if (settingIntentName.compareTo("APN_SETTINGS") == 0)  {
						
						OpenSettings.startSettingsIntent(android.provider.Settings.ACTION_APN_SETTINGS);
						
					}
					else if (settingIntentName.compareTo("LOCATION_SOURCE_SETTINGS") == 0)  {
						
						OpenSettings.startSettingsIntent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						
					}
					else if (settingIntentName.compareTo("SECURITY_SETTINGS") == 0)  {
						
						OpenSettings.startSettingsIntent(android.provider.Settings.ACTION_SECURITY_SETTINGS);
						
					}
					
					else if (settingIntentName.compareTo("WIFI_SETTINGS") == 0)  {
						
						OpenSettings.startSettingsIntent(android.provider.Settings.ACTION_WIFI_SETTINGS);
						
					}
					
					else if (settingIntentName.compareTo("BLUETOOTH_SETTINGS") == 0)  {
						
						OpenSettings.startSettingsIntent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
						
					}
					
					else if (settingIntentName.compareTo("SOUND_SETTINGS") == 0)  {
						
						OpenSettings.startSettingsIntent(android.provider.Settings.ACTION_SOUND_SETTINGS);
						
					}
					
					else if (settingIntentName.compareTo("DISPLAY_SETTINGS") == 0)  {
						
						OpenSettings.startSettingsIntent(android.provider.Settings.ACTION_DISPLAY_SETTINGS);
						
					}
					
					else if (settingIntentName.compareTo("APPLICATION_SETTINGS") == 0)  {
						
						OpenSettings.startSettingsIntent(android.provider.Settings.ACTION_APPLICATION_SETTINGS);
						
					}
					
					else if (settingIntentName.compareTo("NETWORK_OPERATOR_SETTINGS") == 0)  {
						
						// From API level 16 up the Settings constant is used. On older levels the
						// branch below targets the phone app's network setting activity by class
						// name.
						if (Build.VERSION.SDK_INT > 15) {
							
							OpenSettings.startSettingsIntent(android.provider.Settings.ACTION_NETWORK_OPERATOR_SETTINGS);
							
						}
						
						else {
							
							// This launch has no try of its own, so a failure reaches the outer
							// catch in execute, which also ignores it.
							Intent i = new Intent("android.settings.SETTINGS");
							
							i.setClassName("com.android.phone", "com.android.phone.NetworkSetting");
				
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							DynamicActivity.activityInstance.startActivity(i);
				
						}
						
						
					}
					
					else if (settingIntentName.compareTo("DATA_ROAMING_SETTINGS") == 0)  {
						
						if (Build.VERSION.SDK_INT > 15) {
							
							OpenSettings.startSettingsIntent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS);
							
						}
						
						else {
							
							// On API level 15 and below, the roaming action is sent with an
							// explicit component in the phone app and launched in a new task.
							Intent intent = new Intent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS);
				
							intent.setComponent(new ComponentName("com.android.phone", "com.android.phone.Settings"));
				
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
							
							DynamicActivity.activityInstance.startActivity(intent);
				
						}
						
						
					}
					
					else if (settingIntentName.compareTo("NOTIFICATION_SETTINGS") == 0)  {
						
						// This branch passes the action as a literal string instead of a Settings
						// constant.
						OpenSettings.startSettingsIntent("android.settings.NOTIFICATION_SETTINGS");
						
					}
					
					else if (settingIntentName.compareTo("BATTERY_SAVER_SETTINGS") == 0)  {
						
						OpenSettings.startSettingsIntent(android.provider.Settings.ACTION_BATTERY_SAVER_SETTINGS);
						
					}
					
					else if (settingIntentName.compareTo("WIRELESS_SETTINGS") == 0)  {
						
						OpenSettings.startSettingsIntent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
						
					}
					
				}
				
			}
			
			
			
		}
		
		catch (Exception ex) {
			
			
			
		}
		
		return null; 
	}

}
