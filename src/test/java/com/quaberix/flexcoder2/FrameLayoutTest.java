/*
 * Uses frames.xml, where frame widget 2 shows one page at a time. Button 3 opens page 200002,
 * button 4 goes back to 200001, and button 5 clears the frame. After each tap the test checks the
 * frame's active page id, which page widgets are shown, and the text that label 6 gets.
 */
package com.quaberix.flexcoder2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.quaberix.flexcoder.projectactivities.ActivityStarter;
import com.quaberix.flexcoder2.items.WidgetBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameLayoutTest {

	@Test
	public void openBackAndClearFrameChangeTheShownPage() throws Exception {
		AppHost.installDefinition("src/test/resources/frames.xml");
		ActivityStarter activity = AppHost.start();
		WidgetBase frame = AppHost.widget(activity, 2);
		// At start the frame shows page 200001, whose widget 22 is visible.
		assertEquals("200001", frame.getProperty(WidgetBase.KEY_ACTIVE_PAGE_ID));
		assertTrue(AppHost.widget(activity, 22).isShown());

		AppHost.tap(activity, 3);
		assertEquals("200002", frame.getProperty(WidgetBase.KEY_ACTIVE_PAGE_ID));
		assertTrue(AppHost.widget(activity, 32).isShown());
		// Once page 200002 replaces it, widget 22 can no longer be found at all.
		assertNull(AppHost.widget(activity, 22));
		assertEquals("opened", AppHost.shownText(activity, 6));

		AppHost.tap(activity, 4);
		assertEquals("200001", frame.getProperty(WidgetBase.KEY_ACTIVE_PAGE_ID));
		assertTrue(AppHost.widget(activity, 22).isShown());
		assertEquals("went back", AppHost.shownText(activity, 6));

		AppHost.tap(activity, 5);
		// Clearing leaves an active page id of "-1" and no child views in the frame.
		assertEquals("-1", frame.getProperty(WidgetBase.KEY_ACTIVE_PAGE_ID));
		assertEquals(0, frame.getChildCount());
		assertEquals("cleared", AppHost.shownText(activity, 6));
	}
}
