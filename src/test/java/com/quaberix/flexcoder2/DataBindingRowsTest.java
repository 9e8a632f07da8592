/*
 * Starts data-binding-rows.xml, whose label with id 2 shows the current data row. Taps on buttons
 * 3 to 6 run the row actions that move the label from row to row.
 */
package com.quaberix.flexcoder2;

import static org.junit.Assert.assertEquals;


import com.quaberix.flexcoder.projectactivities.ActivityStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataBindingRowsTest {

	@Test
	public void rowActionsMoveTheLabelThroughTheRows() throws Exception {
		AppHost.installDefinition("src/test/resources/data-binding-rows.xml");
		ActivityStarter activity = AppHost.start();
		// Right after start, the label shows the first row.
		assertEquals("Ankara: 12 C", AppHost.shownText(activity, 2));

		AppHost.tap(activity, 3);
		assertEquals("Van: 3 C", AppHost.shownText(activity, 2));
		AppHost.tap(activity, 4);
		assertEquals("Rize: 9 C", AppHost.shownText(activity, 2));
		AppHost.tap(activity, 6);
		assertEquals("Izmir: 20 C", AppHost.shownText(activity, 2));
		// After going through Van, Rize and Izmir, tapping 5 brings the label back to the Ankara
		// row it started on.
		AppHost.tap(activity, 5);
		assertEquals("Ankara: 12 C", AppHost.shownText(activity, 2));
	}
}
