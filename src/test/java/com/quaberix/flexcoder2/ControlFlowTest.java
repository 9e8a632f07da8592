package com.quaberix.flexcoder2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.quaberix.flexcoder.projectactivities.ActivityStarter;
import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.items.PageView;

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
		// A nested action of an unknown type gives no value, and COMPARE still answers.
		assertEquals("false", AppHost.text(activity, 17));
		// A true CONDITION lets the list go on; a false one stops it.
		assertEquals("ran", AppHost.text(activity, 15));
		assertEquals("not run", AppHost.text(activity, 16));
		// A binding built from a page and one of its widgets keeps that page.
		PageView page = DynamicActivity.activityInstance.pageManager.getPage(100001);
		assertSame(page, new InputBinding(page, AppHost.widget(activity, 10), "Text").getPage());
	}
}
