package com.quaberix.flexcoder2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.quaberix.flexcoder.projectactivities.ActivityStarter;
import com.quaberix.flexcoder2.items.WidgetBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** PICK IMAGE shows the picture the gallery gives back in the SNAPSHOT; TAKE SNAPSHOT stores it and gives its address. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnapshotPickTest {

	@Test
	public void pickedImageIsShownAndSnapshotStored() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gallery.png");
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.GREEN);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		AppHost.installDefinition("src/test/resources/snapshot-pick.xml");
		ActivityStarter activity = AppHost.start();

		AppHost.tap(activity, 3);
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		AppHost.settle(200);
		Bitmap shown = ((BitmapDrawable) ((ImageView) AppHost.widget(activity, 2).getChildAt(0)).getDrawable()).getBitmap();
		assertEquals(40, shown.getWidth());
		assertEquals(Color.GREEN, shown.getPixel(3, 3));
		assertEquals("picked", AppHost.widget(activity, 5).getProperty(WidgetBase.KEY_TEXT));

		AppHost.tap(activity, 4);
		assertTrue(AppHost.widget(activity, 5).getProperty(WidgetBase.KEY_TEXT).startsWith("content://media/"));

		// The device admin screen that LOCK SCREEN opens answers no picture request, granted or not.
		for (int result : new int[] { Activity.RESULT_CANCELED, Activity.RESULT_OK }) {
			AppHost.tap(activity, 6);
			shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, result, null);
			AppHost.settle(200);
			assertTrue(AppHost.text(activity, 5).startsWith("content://media/"));
		}
	}
}
