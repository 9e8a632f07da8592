package com.quaberix.flexcoder2;

import static org.junit.Assert.assertEquals;

import com.quaberix.flexcoder.projectactivities.ActivityStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimationsTest {

	@Test
	public void fadeScaleRotateAndTranslateFireTheirStartAndEndEvents() throws Exception {
		AppHost.installDefinition("src/test/resources/animations.xml");
		ActivityStarter activity = AppHost.start();
		AppHost.tap(activity, 2);
		AppHost.settle(1000);
		// Each label shows "s" once its animation started and gets an "e" when it ended.
		assertEquals("se", AppHost.text(activity, 10));
		assertEquals("se", AppHost.text(activity, 11));
		assertEquals("se", AppHost.text(activity, 12));
		assertEquals("se", AppHost.text(activity, 13));
	}
}
