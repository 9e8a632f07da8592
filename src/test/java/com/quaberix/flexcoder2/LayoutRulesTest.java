package com.quaberix.flexcoder2;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.quaberix.flexcoder.projectactivities.ActivityStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutRulesTest {

	@Test
	public void widgetsArePlacedByTheirRules() throws Exception {
		AppHost.installDefinition("src/test/resources/layout-rules.xml");
		ActivityStarter activity = AppHost.start();
		View root = AppHost.widget(activity, 1);
		int w = root.getWidth();
		int h = root.getHeight();

		assertBounds(AppHost.widget(activity, 2), 20, 30, 100, 50);
		// to the right of and below the first, 40% of its width and 60% of its height
		assertBounds(AppHost.widget(activity, 3), 130, 85, 40, 30);
		// half the screen wide, a tenth of it high, 10 px from the right edge, at half the height
		assertBounds(AppHost.widget(activity, 4), w / 2 - 10, h / 2, w / 2, h / 10);
		// edges aligned to the second's left and top: each margin counts to the right and down
		assertBounds(AppHost.widget(activity, 5), 140, 95, 20, 20);
	}

	private static void assertBounds(View view, int left, int top, int width, int height) {
		assertEquals("left", left, view.getLeft());
		assertEquals("top", top, view.getTop());
		assertEquals("width", width, view.getWidth());
		assertEquals("height", height, view.getHeight());
	}
}
