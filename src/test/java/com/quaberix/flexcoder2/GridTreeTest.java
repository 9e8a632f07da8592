package com.quaberix.flexcoder2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.quaberix.flexcoder.projectactivities.ActivityStarter;
import com.quaberix.flexcoder2.grid.CellGroup;
import com.quaberix.flexcoder2.grid.GridContainer;
import com.quaberix.flexcoder2.grid.SpinnerView;
import com.quaberix.flexcoder2.items.WidgetBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class GridTreeTest {

	@Test
	public void gridDrawsRowsPagesAndATapFiresOnItemSelected() throws Exception {
		AppHost.installDefinition("src/test/resources/grid-tree.xml");
		ActivityStarter activity = AppHost.start();
		GridContainer grid = (GridContainer) AppHost.widget(activity, 3);
		// 12 rows in 50 px cells of a 200 px grid: the first four are drawn from the Normal template
		assertEquals("{0=Satır 0, 1=Satır 1, 2=Satır 2, 3=Satır 3}", shownRows(grid).toString());
		// with Paging a swipe up moves one screen on, to row 4 drawn from the Selected template
		finger(activity, grid, 180, 20);
		assertEquals("> Satır 4", grid.activeGroup.selectedWidget.findWidgetById(7).getProperty(WidgetBase.KEY_TEXT));
		// a tap on the next row down selects row 5; On Item Selected copies its Name into the label
		finger(activity, grid, 75, 75);
		assertEquals("Satır 5", AppHost.widget(activity, 2).getProperty(WidgetBase.KEY_TEXT));
		// turned sideways at run time, the grid lays its cells out again in its horizontal scroller
		AppHost.tap(activity, 8);
		HorizontalScrollView sideways = (HorizontalScrollView) grid.getChildAt(0);
		assertEquals(View.VISIBLE, sideways.getVisibility());
		assertEquals(1, sideways.getChildCount());
	}

	@Test
	public void aSpinnerTakenOffTheScreenStopsTurning() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SpinnerView spinner = new SpinnerView(activity);
		activity.setContentView(spinner);
		activity.setContentView(new View(activity));
		Field rotation = SpinnerView.class.getDeclaredField("rotation");
		rotation.setAccessible(true);
		Thread.sleep(100);
		int angle = rotation.getInt(spinner);
		Thread.sleep(300);
		assertEquals(angle, rotation.getInt(spinner));
	}

	/** The text of each row the grid draws (its bound pool cells), by row index. */
	private static TreeMap<Integer, String> shownRows(GridContainer grid) {
		TreeMap<Integer, String> rows = new TreeMap<>();
		for (Object cell : grid.cells) {
			CellGroup group = (CellGroup) cell;
			if (group.index >= 0) {
				rows.put(group.index, group.normalWidget.findWidgetById(5).getProperty(WidgetBase.KEY_TEXT));
			}
		}
		return rows;
	}

	/** A finger down at fromY and up at toY in the grid (a tap when they are equal), through the window. */
	private static void finger(Activity activity, GridContainer grid, int fromY, int toY) throws Exception {
		int[] at = new int[2];
		grid.getLocationInWindow(at);
		for (int i = 0; i <= 11; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			long now = SystemClock.uptimeMillis();
			float y = at[1] + fromY + (toY - fromY) * Math.min(i, 10) / 10f;
			if (action != MotionEvent.ACTION_MOVE || fromY != toY) {
				activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + 100, y, 0));
			}
		}
		AppHost.settle(1000);
	}
}
