package com.quaberix.flexcoder2;

import static org.junit.Assert.assertEquals;

import com.quaberix.flexcoder.projectactivities.ActivityStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControlFlowTest {

	@Test
	public void whileRegexPressAndConditionSteerTheActionList() throws Exception {
		AppHost.installDefinition("src/test/resources/control-flow.xml");
		ActivityStarter activity = AppHost.start();
		AppHost.tap(activity, 2);
		// WHILE counter < 3 ran its On Loop until the counter reached 3.
		assertEquals("3", AppHost.text(activity, 10));
		assertEquals("xxx", AppHost.text(activity, 11));
		assertEquals("match", AppHost.text(activity, 12));
		assertEquals("no match", AppHost.text(activity, 13));
		// PRESS ran the other button's On Touch.
		assertEquals("pressed", AppHost.text(activity, 14));
		// A true CONDITION lets the list go on; a false one stops it.
		assertEquals("ran", AppHost.text(activity, 15));
		assertEquals("not run", AppHost.text(activity, 16));
	}
}
