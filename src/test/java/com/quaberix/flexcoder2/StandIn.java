package com.quaberix.flexcoder2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.quaberix.flexcoder2.items.PageView;
import com.quaberix.flexcoder2.items.WidgetBase;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One server stand-in of stubs/servers run for a test on a free loopback port, and the waits and
 * taps of a test whose app talks to it over the network.
 */
final class StandIn implements AutoCloseable {
	private static final Pattern ADDRESS = Pattern.compile("http://127\\.0\\.0\\.1:(\\d+)/");

	private final Process process;
	final int port;

	private StandIn(Process process, int port) {
		this.process = process;
		this.port = port;
	}

	/** Starts python3 stubs/servers/{script} --port 0 with the arguments and reads the port it took. */
	static StandIn start(String script, String... args) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList("python3", "stubs/servers/" + script, "--port", "0"));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		String line = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
		Matcher address = ADDRESS.matcher(line == null ? "" : line);
		if (!address.find()) {
			process.destroy();
			throw new IllegalStateException(script + " did not start: " + line);
		}
		return new StandIn(process, Integer.parseInt(address.group(1)));
	}

	/** http://127.0.0.1:port/ */
	String url() {
		return "http://127.0.0.1:" + port + "/";
	}

	@Override
	public void close() throws Exception {
		process.destroy();
		process.waitFor();
	}

	/** Runs the main looper (posts and their delays) and lets other threads work until the condition holds, for 20 s at most. */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!Boolean.TRUE.equals(condition.call())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("waited 20 s for: " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The widget with this object id that is on screen. */
	static WidgetBase widget(Activity activity, int id) {
		for (WidgetBase widget : AppHost.widgets(activity.getWindow().getDecorView())) {
			if (widget.getId() == id && !(widget instanceof PageView) && widget.isShown()) {
				return widget;
			}
		}
		throw new AssertionError("no widget " + id + " on screen");
	}

	/** Taps the view as a finger does: a down and an up at its centre, through the window. */
	static void tap(Activity activity, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
