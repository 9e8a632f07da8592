/*
 * Checks that a next-row button, widget 3, moves the row shown in widget 2 forward, and that taps
 * past the end leave it on the last row.
 */
package com.quaberix.flexcoder2;

import static org.junit.Assert.assertEquals;

import com.quaberix.flexcoder.projectactivities.ActivityStarter;
import com.quaberix.flexcoder2.items.WidgetBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NextRowTest {

	@Test
	public void nextRowShowsTheNextRowAndStopsAtTheLast() throws Exception {
		AppHost.installDefinition("src/test/resources/next-row.xml");
		ActivityStarter activity = AppHost.start();
		assertEquals("Ankara", AppHost.widget(activity, 2).getProperty(WidgetBase.KEY_TEXT));
		AppHost.tap(activity, 3);
		assertEquals("Izmir", AppHost.widget(activity, 2).getProperty(WidgetBase.KEY_TEXT));
		// Past the last row and one back: the row before the last.
		AppHost.tap(activity, 3);
		AppHost.tap(activity, 3);
		// Extra taps on 3 must not move past the last row, or the step back from widget 4 would
		// not land on Izmir.
		AppHost.tap(activity, 4);
		assertEquals("Izmir", AppHost.widget(activity, 2).getProperty(WidgetBase.KEY_TEXT));
	}
}
