/*
 * Writes two solid-colour PNG files, one named as the cached image of resource 7 and one outside
 * the files directory. It then checks that one PICTURE shows the cached image and another shows
 * the file whose path is typed in. Each check reads the bitmap from the widget's first child and
 * compares its width and one pixel, so the two files differ in size and colour to tell them apart.
 */
package com.quaberix.flexcoder2;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.quaberix.flexcoder.projectactivities.ActivityStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** A PICTURE shows the image of its resource id, and the image file whose path the user gives it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureSourcesTest {

	@Test
	public void picturesShowTheirResourceAndAFile() throws Exception {
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		// The cached file of resource 7, as the app's download leaves it, and a photo elsewhere.
		writePng(new File(files, "resource_7"), 30, 20, Color.RED);
		// Placed in the parent of the files directory, outside the place where resource images are
		// cached.
		File photo = new File(files.getParentFile(), "photo.png");
		writePng(photo, 16, 24, Color.BLUE);
		AppHost.installDefinition("src/test/resources/picture-sources.xml");
		ActivityStarter activity = AppHost.start();
		// Gives the resource picture time to load before it is read.
		AppHost.settle(200);

		Bitmap logo = shown(activity, 2);
		assertEquals(30, logo.getWidth());
		assertEquals(Color.RED, logo.getPixel(5, 5));

		AppHost.type(activity, 4, photo.getAbsolutePath());
		AppHost.tap(activity, 5);
		Bitmap shownPhoto = shown(activity, 3);
		assertEquals(16, shownPhoto.getWidth());
		assertEquals(Color.BLUE, shownPhoto.getPixel(5, 5));
	}

	private static Bitmap shown(ActivityStarter activity, int id) {
		// The widget's first child is its ImageView; the casts assume a BitmapDrawable is shown.
		ImageView view = (ImageView) AppHost.widget(activity, id).getChildAt(0);
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	private static void writePng(File file, int width, int height, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the pixel read back equals the erased colour; the quality value
			// is ignored for PNG.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
