package com.quaberix.flexcoder2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quaberix.flexcoder.projectactivities.ActivityStarter;
import com.quaberix.flexcoder2.items.WidgetBase;
import com.quaberix.flexcoder2.managers.AppDataLoader;
import com.quaberix.flexcoder2.managers.FileStorageManager;
import com.quaberix.flexcoder2.managers.PageManager;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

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

	/** Lets the app work for ms of its clock: the main looper, its delayed posts, background threads and started services. */
	static void settle(long ms) throws Exception {
		for (long waited = 0; waited < ms; waited += 20) {
			runStartedServices();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app work until the condition holds, for 20 s at most. */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!Boolean.TRUE.equals(condition.call())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("waited 20 s for: " + what);
			}
			settle(20);
		}
	}

	/** Runs each service the app started with its intent, as Android would; Robolectric only records them. */
	static void runStartedServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (intent.getComponent() != null) {
				Class<? extends android.app.Service> service = Class.forName(intent.getComponent().getClassName())
						.asSubclass(android.app.Service.class);
				Robolectric.buildService(service, intent).create().startCommand(0, 1);
			}
		}
	}

	/** The Text property of the widget with this object id. */
	static String text(Activity activity, int id) {
		return widget(activity, id).getProperty(WidgetBase.KEY_TEXT);
	}

	/** The text that the widget with this object id shows: that of its first TextView. */
	static String shownText(Activity activity, int id) {
		View view = widget(activity, id);
		while (!(view instanceof TextView)) {
			view = ((ViewGroup) view).getChildAt(0);
		}
		return ((TextView) view).getText().toString();
	}

	/** The widget with this object id on screen (shown first), or null. */
	static WidgetBase widget(Activity activity, int id) {
		WidgetBase hidden = null;
		for (WidgetBase widget : widgets(activity.getWindow().getDecorView())) {
			if (widget.getId() == id && !(widget instanceof com.quaberix.flexcoder2.items.PageView)) {
				if (widget.isShown()) {
					return widget;
				}
				hidden = hidden == null ? widget : hidden;
			}
		}
		return hidden;
	}

	/** Taps the widget with this object id as a finger does: a down and an up at its centre, through the window. */
	static void tap(Activity activity, int id) throws Exception {
		tap(activity, widget(activity, id));
	}

	/** Taps the view as a finger does, then lets the app settle. */
	static void tap(Activity activity, View view) throws Exception {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle(300);
	}

	/** Types the text into the edit box of the widget with this object id. */
	static void type(Activity activity, int id, String text) throws Exception {
		View view = widget(activity, id);
		while (!(view instanceof EditText)) {
			view = ((ViewGroup) view).getChildAt(0);
		}
		view.requestFocus();
		((EditText) view).setText(text);
		settle(300);
	}

	/** Presses a button of the open dialog: DialogInterface.BUTTON_POSITIVE (ok) or BUTTON_NEGATIVE (cancel). */
	static void pressDialogButton(int which) throws Exception {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		settle(300);
	}

	/** Presses the back key through the activity's key handling. */
	static void back(Activity activity) throws Exception {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle(300);
	}

	/** The open dialog, or null. */
	static Dialog openDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** A loopback HTTP server on a free port that answers 200 with the body at the path; the caller stops it. */
	static HttpServer serve(String path, byte[] body) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(path, exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}
}
