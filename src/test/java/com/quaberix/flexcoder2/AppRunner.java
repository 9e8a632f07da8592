package com.quaberix.flexcoder2;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaberix.flexcoder.projectactivities.ActivityStarter;
import com.quaberix.flexcoder2.directions.DirectionsRequest;
import com.quaberix.flexcoder2.gcm.GcmConfig;
import com.quaberix.flexcoder2.items.WidgetBase;
import com.quaberix.flexcoder2.managers.JsonTableParser;
import com.quaberix.flexcoder2.managers.PageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Starts the program under Robolectric (see README): -Dapp.definition=FILE installs FILE as the cached
 * definition first; -Dapp.server / -Dapp.directions point the app server and the directions service at
 * another base URL; -Dapp.push=TEXT delivers a push message after the home page shows; -Dapp.steps runs
 * user steps (ID, type:ID=TEXT, ok, cancel, back, wait:MS). Then the page on screen, its widgets, the
 * open dialog, the last toast and the started activities are printed and the screen is written to
 * -Dapp.screenshot (default target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

	@Test
	public void run() throws Exception {
		String definition = System.getProperty("app.definition");
		if (definition != null && !definition.isEmpty()) {
			AppHost.installDefinition(definition);
		}
		String server = System.getProperty("app.server");
		if (server != null && !server.isEmpty()) {
			JsonTableParser.setBaseUrl(server);
		}
		String directions = System.getProperty("app.directions");
		if (directions != null && !directions.isEmpty()) {
			DirectionsRequest.baseUrl = directions;
		}
		ActivityStarter activity = AppHost.start();
		AppHost.settle(300);
		String push = System.getProperty("app.push");
		if (push != null && !push.isEmpty()) {
			push(activity, push);
		}
		String steps = System.getProperty("app.steps", "");
		for (String step : steps.split(",")) {
			step(activity, step.trim());
		}
		print(activity);
		String png = System.getProperty("app.screenshot", "target/screen.png");
		AppHost.screenshot(activity, png);
		System.out.println("screen written to " + png);
	}

	/** The app's task, with the launcher activity at its base, as Android lists it while it is in front. */
	private static void runningTask(ActivityStarter activity) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(activity, ActivityStarter.class);
		task.topActivity = task.baseActivity;
		ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(manager).setTasks(Collections.singletonList(task));
	}

	/**
	 * The push service's receive intent, broadcast to the app's GCMBroadcastReceiver (which starts the
	 * app's GCMIntentService); Android lists the app's task as the one in front meanwhile.
	 */
	private static void push(ActivityStarter activity, String message) throws Exception {
		runningTask(activity);
		Application app = RuntimeEnvironment.getApplication();
		Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.setPackage(app.getPackageName()).putExtra("from", GcmConfig.senderId).putExtra("message", message)
				.putExtra("time", String.valueOf(System.currentTimeMillis()));
		app.sendOrderedBroadcast(receive, null);
		AppHost.settle(500);
	}

	private static void step(ActivityStarter activity, String step) throws Exception {
		if (step.isEmpty()) {
			return;
		}
		System.out.println("step: " + step);
		if (step.equals("ok")) {
			AppHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		} else if (step.equals("cancel")) {
			AppHost.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
		} else if (step.equals("back")) {
			AppHost.back(activity);
		} else if (step.startsWith("wait:")) {
			AppHost.settle(Long.parseLong(step.substring(5)));
		} else if (step.startsWith("type:")) {
			int equals = step.indexOf('=');
			AppHost.type(activity, Integer.parseInt(step.substring(5, equals)), step.substring(equals + 1));
		} else {
			AppHost.tap(activity, Integer.parseInt(step));
		}
	}

	private static void print(ActivityStarter activity) {
		System.out.println("page on screen: " + PageManager.instance.currentPageId);
		for (WidgetBase widget : AppHost.widgets(activity.getWindow().getDecorView())) {
			System.out.println(widget.type + "\tid=" + widget.getId() + "\ttext=" + widget.getProperty(WidgetBase.KEY_TEXT)
					+ "\t" + (widget.isShown() ? "shown" : "hidden"));
		}
		Dialog dialog = AppHost.openDialog();
		if (dialog != null) {
			List<String> texts = new ArrayList<>();
			texts(dialog.getWindow().getDecorView(), texts);
			System.out.println("dialog: " + String.join(" | ", texts));
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
		}
		Intent started;
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			System.out.println("activity started: action=" + started.getAction() + "\tdata=" + started.getDataString()
					+ "\tcomponent=" + (started.getComponent() == null ? null : started.getComponent().getClassName()));
		}
	}

	/** The texts shown under the view (title, message, fields, buttons). */
	private static void texts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
