package com.quaberix.flexcoder2;

import static org.junit.Assert.assertEquals;

import com.quaberix.flexcoder.projectactivities.ActivityStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LandscapePageTest {

	@Test
	public void eachPageIsLaidOutForItsOwnOrientation() throws Exception {
		AppHost.installDefinition("src/test/resources/landscape-page.xml");
		ActivityStarter activity = AppHost.start();
		// Both buttons sit at 360%w, half the width: 160 of the 320 px portrait screen, 223 of the
		// landscape one (the 470 px height less the 24 px status bar, turned).
		AppHost.tap(activity, 3);
		assertEquals(223, AppHost.widget(activity, 13).getLeft());
		AppHost.tap(activity, 13);
		assertEquals(160, AppHost.widget(activity, 3).getLeft());
	}
}
