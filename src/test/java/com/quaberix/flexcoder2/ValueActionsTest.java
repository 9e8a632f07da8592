package com.quaberix.flexcoder2;

import static org.junit.Assert.assertEquals;

import com.quaberix.flexcoder.projectactivities.ActivityStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ValueActionsTest {

	@Test
	public void valueActionsWriteTheirResultsIntoLabels() throws Exception {
		AppHost.installDefinition("src/test/resources/value-actions.xml");
		ActivityStarter activity = AppHost.start();
		// A zone whose clocks go forward on 31.03.2024.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		AppHost.tap(activity, 2);
		assertEquals("1237", AppHost.text(activity, 10));
		assertEquals("Hava Go", AppHost.text(activity, 11));
		assertEquals("sta", AppHost.text(activity, 12));
		assertEquals("a+b+c", AppHost.text(activity, 13));
		assertEquals("29.02.2024", AppHost.text(activity, 14));
		assertEquals("2", AppHost.text(activity, 15));
		assertEquals("5 Mart 2024 14:30", AppHost.text(activity, 16));
		assertEquals("3,50", AppHost.text(activity, 17));
		// Istanbul to Ankara, in metres.
		assertEquals(350082, Double.parseDouble(AppHost.text(activity, 18)), 1);
		// A date that does not exist gives no result: the label keeps its text.
		assertEquals("before", AppHost.text(activity, 19));
		// Two days across the daylight saving change.
		assertEquals("2", AppHost.text(activity, 20));
	}
}
