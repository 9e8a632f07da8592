package com.quaberix.flexcoder2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.quaberix.flexcoder.projectactivities.ActivityStarter;
import com.quaberix.flexcoder2.items.WidgetBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonLoadTest {

	@Test
	public void jsonArrayBuildsLabelsInTheContainer() throws Exception {
		AppHost.installDefinition("src/test/resources/json-load.xml");
		ActivityStarter activity = AppHost.start();
		assertNull(AppHost.widget(activity, 50));

		AppHost.tap(activity, 2);
		View box = AppHost.widget(activity, 3);
		WidgetBase first = AppHost.widget(activity, 50);
		WidgetBase second = AppHost.widget(activity, 51);
		assertSame(box, first.getParent());
		assertSame(box, second.getParent());
		assertTrue(first.isShown() && second.isShown());
		assertEquals("Izmir 20 C", ((TextView) first.getChildAt(0)).getText().toString());
		assertEquals("Rize 9 C", ((TextView) second.getChildAt(0)).getText().toString());
		assertEquals(60, second.getTop());
		assertEquals(200, second.getWidth());
		// a combo box bound to a data source takes each choice's value from its Item Value template
		assertEquals("Ankara", AppHost.widget(activity, 52).getProperty(WidgetBase.KEY_SELECTED_TEXT));
		assertEquals("6", AppHost.widget(activity, 52).getProperty(WidgetBase.KEY_SELECTED_VALUE));
		// a percent rule keeps its PercentValue: 40% of the first's width
		assertEquals(80, AppHost.widget(activity, 53).getWidth());

		// The box saved through its Json and loaded into another page keeps its place and labels.
		AppHost.tap(activity, 4);
		View copy = AppHost.widget(activity, 3);
		assertTrue(copy != box && copy.isShown());
		assertEquals(100, copy.getTop());
		assertEquals(300, copy.getWidth());
		assertEquals("Rize 9 C", AppHost.shownText(activity, 51));
	}
}
