/*
 * Opens a second page with a button and closes it with the back key. It checks the current page id
 * kept in the shared PageManager instance and the texts left on screen after each change of page.
 */
package com.quaberix.flexcoder2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.quaberix.flexcoder.projectactivities.ActivityStarter;
import com.quaberix.flexcoder2.managers.PageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageNavigationTest {

	@Test
	public void showPageThenBackKeyClosesIt() throws Exception {
		AppHost.installDefinition("src/test/resources/page-navigation.xml");
		ActivityStarter activity = AppHost.start();

		AppHost.tap(activity, 2);
		// Page ids in this definition start at 100001, so the opened page is 100002.
		assertEquals(100002, PageManager.instance.currentPageId);
		assertTrue(AppHost.widget(activity, 12).isShown());
		assertEquals("second page", AppHost.shownText(activity, 12));

		AppHost.back(activity);
		assertEquals(100001, PageManager.instance.currentPageId);
		assertTrue(AppHost.widget(activity, 3).isShown());
		assertEquals("home hidden", AppHost.shownText(activity, 3));
		assertEquals("second page hidden", AppHost.shownText(activity, 4));
	}
}
