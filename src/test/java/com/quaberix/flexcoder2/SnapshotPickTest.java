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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * PICK IMAGE shows the picture the gallery gives back in the SNAPSHOT; TAKE SNAPSHOT stores it and gives its address;
 * CROP IMAGE puts the part of a PICTURE inside its SHOW CROP frame into the SNAPSHOT.
 */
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
		// The photo of the PICTURE (Fill Parent): 300x100 in 300x200, so the crop overlay shows it from y 50.
		try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), "resource_7"))) {
			Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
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
			AppHost.tap(activity, 9);
			shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, result, null);
			AppHost.settle(200);
			assertTrue(AppHost.text(activity, 5).startsWith("content://media/"));
		}

		// SHOW CROP keeping a square: the frame is 80x80 at (110, 60) of the picture, (110, 10) of the photo.
		AppHost.tap(activity, 7);
		AppHost.tap(activity, 8);
		assertEquals("cropped", AppHost.widget(activity, 5).getProperty(WidgetBase.KEY_TEXT));
		assertSize(activity, 80, 80);
		// Its handles are the overlay's last two children; a drag of the bottom-right one keeps it square.
		ViewGroup picture = AppHost.widget(activity, 6);
		ViewGroup overlay = (ViewGroup) picture.getChildAt(picture.getChildCount() - 1);
		drag(activity, overlay.getChildAt(4), 10, -20);
		AppHost.tap(activity, 8);
		assertSize(activity, 90, 90);
		// The top-left handle dragged past the photo's right edge leaves nothing to crop.
		drag(activity, overlay.getChildAt(3), 200, 0);
		AppHost.tap(activity, 8);
		assertEquals("crop failed", AppHost.widget(activity, 5).getProperty(WidgetBase.KEY_TEXT));
	}

	private static void assertSize(Activity activity, int width, int height) {
		Bitmap shown = ((BitmapDrawable) ((ImageView) AppHost.widget(activity, 2).getChildAt(0)).getDrawable()).getBitmap();
		assertEquals(width + "x" + height, shown.getWidth() + "x" + shown.getHeight());
	}

	private static void drag(Activity activity, View view, int dx, int dy) throws Exception {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		AppHost.settle(300);
	}
}
