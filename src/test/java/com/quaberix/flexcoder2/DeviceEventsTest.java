/*
 * Three tests load device-events.xml and each feeds the app one device input: a push broadcast, an
 * accelerometer reading, and a location fix after a permission grant. Each test then checks the
 * label that the matching event handler fills. The @Before step clears PageManager.instance,
 * because all three tests start the app in the same class and would otherwise find the previous
 * start's manager.
 */
package com.quaberix.flexcoder2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;

import com.quaberix.flexcoder.projectactivities.ActivityStarter;
import com.quaberix.flexcoder2.items.WidgetBase;
import com.quaberix.flexcoder2.managers.PageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.Collections;

/** Push, shake and location events of device-events.xml; each test starts the app anew. */
@RunWith(RobolectricTestRunner.class)
public class DeviceEventsTest {

	@Before
	public void forgetThePreviousStart() {
		// AppHost.start waits for the page manager the new start makes, not the last test's
		PageManager.instance = null;
	}

	@Test
	public void pushIdIsStoredAndAMessageFiresOnPushActiveState() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		AppHost.installDefinition("src/test/resources/device-events.xml");
		ActivityStarter activity = AppHost.start();
		// Waits for push registration to produce a non-empty id before reading the stored one.
		AppHost.waitFor("the push id", () -> activity.getPushId().length() > 0);
		// Reads the same preferences file and key that ChatServerTest seeds by hand, so the id the
		// app reports must be the one it persisted.
		String registered = app.getSharedPreferences("com.google.android.gcm", 0).getString("regId", "");
		assertNotEquals("", registered);
		assertEquals(registered, activity.getPushId());
		// the app's task is in front, as Android would list it
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// A task whose base activity is ActivityStarter marks the app as in front, which the push
		// path needs in order to fire On Push Active State.
		task.baseActivity = new ComponentName(app, ActivityStarter.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		// Delivers a C2DM receive broadcast whose "message" extra is the text the handler should
		// copy into label 2.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Yarın yağmur var"));
		// Waits only for the label to be non-null; the exact text is checked on the next line.
		AppHost.waitFor("On Push Active State", () -> AppHost.widget(activity, 2).getProperty(WidgetBase.KEY_TEXT) != null);
		assertEquals("Yarın yağmur var", AppHost.widget(activity, 2).getProperty(WidgetBase.KEY_TEXT));
	}

	@Test
	public void shakeFiresOnShake() throws Exception {
		// The accelerometer is added before the app starts, so the app finds it when it registers
		// for sensor events.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		AppHost.installDefinition("src/test/resources/device-events.xml");
		ActivityStarter activity = AppHost.start();
		// about 3.3 g
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {30f, 9.8f, 5f}).build());
		// Lets the main looper run for 300 ms so that the shake handler's actions can finish.
		AppHost.settle(300);
		assertEquals("Sallandı", AppHost.widget(activity, 3).getProperty(WidgetBase.KEY_TEXT));
	}

	@Test
	public void locationFixAfterThePermissionFiresOnSuccess() throws Exception {
		AppHost.installDefinition("src/test/resources/device-events.xml");
		ActivityStarter activity = AppHost.start();
		// Tapping widget 5 asks for location, which first triggers the permission request read
		// below.
		AppHost.tap(activity, 5);
		// the user allows the location permissions the app asked for
		String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
		// Sends back one GRANTED entry per permission; this assumes the app asked for exactly two.
		activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked,
				new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		// a fix within the app's 2 s wait
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.92);
		fix.setLongitude(32.85);
		// A current timestamp keeps the fix from looking stale to the app.
		fix.setTime(System.currentTimeMillis());
		// Delivers the fix to the location listeners registered with the LocationManager.
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		AppHost.settle(300);
		// On Success copies the system location object's (page -2, object 1) Coordinate into the label
		assertEquals("39.92;32.85", AppHost.widget(activity, 4).getProperty(WidgetBase.KEY_TEXT));
	}
}
