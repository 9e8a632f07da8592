package com.quaberix.flexcoder2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.quaberix.flexcoder.projectactivities.ActivityStarter;
import com.quaberix.flexcoder2.items.WidgetBase;
import com.quaberix.flexcoder2.managers.AppDataLoader;
import com.quaberix.flexcoder2.managers.FileStorageManager;
import com.quaberix.flexcoder2.managers.PageManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The Android host's part of a start: launches the app as the launcher does and waits for its home page. */
final class AppHost {

	private AppHost() {
	}

	/** Installs the given file as the app's cached definition, as a download from the server would. */
	static void installDefinition(String path) throws Exception {
		String xml = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		FileStorageManager.getInstance(RuntimeEnvironment.getApplication()).writeObject(AppDataLoader.DEFINITION_FILE, xml);
	}

	/** Starts ActivityStarter with the launcher intent and runs the main looper until the home page is shown. */
	static ActivityStarter start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), ActivityStarter.class);
		ActivityStarter activity = Robolectric.buildActivity(ActivityStarter.class, launch).setup().get();
		long end = System.currentTimeMillis() + 20000;
		while (PageManager.instance == null || PageManager.instance.currentPageId != PageManager.instance.homePageId) {
			if (System.currentTimeMillis() > end) {
				throw new IllegalStateException("the home page was not shown within 20 s");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The widgets under the given view, depth first. */
	static List<WidgetBase> widgets(View view) {
		List<WidgetBase> found = new ArrayList<>();
		if (view instanceof WidgetBase) {
			found.add((WidgetBase) view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				found.addAll(widgets(group.getChildAt(i)));
			}
		}
		return found;
	}

	/** Draws the activity's window into a PNG file. */
	static void screenshot(ActivityStarter activity, String path) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
