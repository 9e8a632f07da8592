package com.quaberix.flexcoder.projectactivities;

import android.content.Intent;

import com.quaberix.flexcoder2.activities.DynamicActivity;

/**
 * The app's launcher activity, also the target of push notifications. Everything runs in
 * DynamicActivity; this class only names the intent that starts it again.
 */
public class ActivityStarter extends DynamicActivity {

	@Override
	public Intent getLaunchIntent() {
		return new Intent(this, ActivityStarter.class);
	}
}
