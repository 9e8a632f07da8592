/*
 * Taps three buttons of device-intents.xml and reads back what Robolectric recorded. The first
 * opens four intents in a fixed order, and the other two must first request a single permission,
 * acting only after grantLastRequest answers it. A final background "file" run checks that a .doc
 * path opens with the Word MIME type. The started helper drains the recorded intents after each
 * step, so every check sees only what that step started.
 */
package com.quaberix.flexcoder2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.SmsManager;

import com.quaberix.flexcoder.projectactivities.ActivityStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceIntentsTest {

	/**
	 * The action of the intent that Robolectric records when an activity requests permissions.
	 */
	private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

	@Test
	public void deviceActionsStartTheirIntentsAndAskForPermissionsFirst() throws Exception {
		AppHost.installDefinition("src/test/resources/device-intents.xml");
		ActivityStarter activity = AppHost.start();
		ShadowActivity shadow = shadowOf(activity);
		// Drains anything started during app start, so the next call returns only what the tap
		// starts.
		started(shadow);

		AppHost.tap(activity, 2);
		List<Intent> started = started(shadow);
		assertEquals(4, started.size());
		assertEquals(Intent.ACTION_VIEW, started.get(0).getAction());
		assertEquals("http://www.example.org/hava", started.get(0).getDataString());
		assertEquals("org.example.maps/org.example.maps.MainActivity", started.get(1).getComponent().flattenToString());
		assertEquals(Settings.ACTION_WIFI_SETTINGS, started.get(2).getAction());
		// The fourth intent is a chooser; the actual share intent travels inside it as
		// EXTRA_INTENT.
		Intent share = started.get(3).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Yarin 21 derece", share.getStringExtra(Intent.EXTRA_TEXT));

		AppHost.tap(activity, 3);
		assertArrayEquals(new String[] { Manifest.permission.CALL_PHONE },
				shadow.getLastRequestedPermission().requestedPermissions);
		// Only the system's permission screen opened; no call yet.
		started = started(shadow);
		// Exactly one intent, the permission screen, shows that the call waits for the grant.
		assertEquals(1, started.size());
		assertEquals(REQUEST_PERMISSIONS, started.get(0).getAction());
		grantLastRequest(activity);
		Intent call = started(shadow).get(0);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:05551234567", call.getDataString());

		AppHost.tap(activity, 4);
		assertArrayEquals(new String[] { Manifest.permission.SEND_SMS },
				shadow.getLastRequestedPermission().requestedPermissions);
		// Before the grant, no SMS has been sent.
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		grantLastRequest(activity);
		assertEquals("05557654321", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("Yarin yagmur var", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

		// A Word file opens as one, also in a folder whose name holds "xl".
		File doc = new File(activity.getFilesDir(), "xl-tablolar/not.doc");
		doc.getParentFile().mkdirs();
		doc.createNewFile();
		activity.runInBackground("file", doc.getPath());
		AppHost.settle(300);
		assertEquals("application/msword", started(shadow).get(0).getType());
	}

	/** The activities started since the last call, first started first. */
	private static List<Intent> started(ShadowActivity shadow) {
		List<Intent> intents = new ArrayList<>();
		// getNextStartedActivity returns the most recent intent first; inserting each one at index
		// 0 restores start order. For example, if A, B and C were started, the pops give C, B, A
		// and the list ends as [A, B, C].
		for (Intent intent; (intent = shadow.getNextStartedActivity()) != null;) {
			intents.add(0, intent);
		}
		return intents;
	}

	/** The user allows what the app last asked for; the system hands the answer back to the activity. */
	private static void grantLastRequest(ActivityStarter activity) throws Exception {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
		// Answers with a single GRANTED result, so this only fits requests that asked for one
		// permission.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED });
		// Gives the app 100 ms to act on the grant before the caller checks what it started.
		AppHost.settle(100);
	}
}
