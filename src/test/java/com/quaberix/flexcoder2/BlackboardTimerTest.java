/*
 * Drags a finger across blackboard widget 2 and checks for a red pixel on the stroke, then taps
 * widget 3 and expects that pixel white. Next it starts a timer with widget 5, lets one second
 * pass, and stops the timer with widget 6. Label 7 must then hold at least three characters and
 * stay the same length afterwards.
 */
package com.quaberix.flexcoder2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.quaberix.flexcoder.projectactivities.ActivityStarter;
import com.quaberix.flexcoder2.items.WidgetBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A finger draws on the BLACKBOARD and BLACKBOARD REDRAW wipes it; a TIMER ticks its On Loop until TIMER STOP. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlackboardTimerTest {

	@Test
	public void drawingWipesAndTimerTicksUntilStopped() throws Exception {
		AppHost.installDefinition("src/test/resources/blackboard-timer.xml");
		ActivityStarter activity = AppHost.start();
		View board = AppHost.widget(activity, 2);

		drag(activity, board, 50, 100, 250, 100);
		// Pixel (150, 100) lies on the horizontal stroke from x 50 to x 250 at y 100.
		assertEquals(Color.RED, drawn(board).getPixel(150, 100));
		AppHost.tap(activity, 3);
		assertEquals(Color.WHITE, drawn(board).getPixel(150, 100));

		WidgetBase ticks = AppHost.widget(activity, 7);
		AppHost.tap(activity, 5);
		AppHost.settle(1000);
		AppHost.tap(activity, 6);
		// The label's text length serves as the tick count; after 1000 ms at least 3 are required.
		int count = ticks.getProperty(WidgetBase.KEY_TEXT).length();
		assertTrue("ticks: " + count, count >= 3);
		AppHost.settle(500);
		// Another 500 ms must leave the length unchanged, showing the timer really stopped.
		assertEquals(count, ticks.getProperty(WidgetBase.KEY_TEXT).length());
	}

	/** A finger put down at (x1, y1) of the view, moved to (x2, y2) and lifted, through the window. */
	private static void drag(ActivityStarter activity, View view, float x1, float y1, float x2, float y2) throws Exception {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long down = SystemClock.uptimeMillis();
		// Positions are the view's window location plus the local offsets, because the events
		// enter through the activity's window.
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + x1, at[1] + y1, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, at[0] + x2, at[1] + y2, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, at[0] + x2, at[1] + y2, 0));
		AppHost.settle(100);
	}

	private static Bitmap drawn(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
