/*
 * Runs a QR code round trip. A tap on widget 3 draws a text as a QR code into the SNAPSHOT, widget
 * 2, first with storage permission denied and then granted. A tap on widget 4 asks for a camera
 * capture, and the test plays the camera: it draws widget 2 into a bitmap, writes it as PNG to the
 * capture intent's output Uri and returns RESULT_OK. Widget 5 must then hold the decoded text.
 */
package com.quaberix.flexcoder2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.quaberix.flexcoder.projectactivities.ActivityStarter;
import com.quaberix.flexcoder2.items.ImageElement;
import com.quaberix.flexcoder2.items.WidgetBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;

/** QR CODE draws its text into a SNAPSHOT; the BARCODE widget reads it back from a camera photo of it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrBarcodeTest {

	@Test
	public void drawnQrCodeIsReadBackByTheBarcodeWidget() throws Exception {
		AppHost.installDefinition("src/test/resources/qr-barcode.xml");
		ActivityStarter activity = AppHost.start();
		// Storage write permission denied, as recent platforms always answer: the code is drawn anyway.
		AppHost.tap(activity, 3);
		activity.onRequestPermissionsResult(208, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[] {PackageManager.PERMISSION_DENIED});
		AppHost.settle(200);
		// A set bitmap shows the code was drawn despite the denied permission.
		assertNotNull(((ImageElement) AppHost.widget(activity, 2)).bitmap);

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// With all permissions granted, the code is drawn again before the capture.
		AppHost.tap(activity, 3);

		AppHost.tap(activity, 4);
		ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// The camera photographs the code on screen into the file the app named.
		View code = AppHost.widget(activity, 2);
		// The photo has the widget's own size, so the code is captured at the scale shown.
		Bitmap photo = Bitmap.createBitmap(code.getWidth(), code.getHeight(), Bitmap.Config.ARGB_8888);
		code.draw(new Canvas(photo));
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// No result data is passed; the app reads the photo from the output Uri it named.
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
		AppHost.settle(200);
		// The decoded text must equal the text the definition encodes.
		assertEquals("hava-durumu-42", AppHost.widget(activity, 5).getProperty(WidgetBase.KEY_TEXT));
	}
}
