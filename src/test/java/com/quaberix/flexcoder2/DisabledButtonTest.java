/*
 * Taps the disabled button 5 in show-event-disabled-button.xml and expects label 4 to keep its
 * initial "waiting", because the tap must run none of the button's actions.
 */
package com.quaberix.flexcoder2;

import static org.junit.Assert.assertEquals;

import com.quaberix.flexcoder.projectactivities.ActivityStarter;
import com.quaberix.flexcoder2.items.WidgetBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisabledButtonTest {

	@Test
	public void aDisabledButtonRunsNothingOnATap() throws Exception {
		AppHost.installDefinition("src/test/resources/show-event-disabled-button.xml");
		ActivityStarter activity = AppHost.start();
		AppHost.tap(activity, 5);
		assertEquals("waiting", AppHost.widget(activity, 4).getProperty(WidgetBase.KEY_TEXT));
	}
}
