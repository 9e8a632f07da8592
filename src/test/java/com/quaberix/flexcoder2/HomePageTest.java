/*
 * Starts the app on its shipped definition, with none installed first, and checks that the home
 * page shows a visible label and a visible button with their expected texts.
 */
package com.quaberix.flexcoder2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quaberix.flexcoder.projectactivities.ActivityStarter;
import com.quaberix.flexcoder2.items.WidgetBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

	@Test
	public void shippedDefinitionShowsHomePageWithLabelAndButton() throws Exception {
		ActivityStarter activity = AppHost.start();
		Map<String, WidgetBase> byType = new HashMap<>();
		for (WidgetBase widget : AppHost.widgets(activity.getWindow().getDecorView())) {
			// Keyed by type, so when several widgets share a type only the last one walked is kept
			// and checked.
			byType.put(widget.type, widget);
		}
		WidgetBase label = byType.get(WidgetBase.TYPE_LABEL);
		WidgetBase button = byType.get(WidgetBase.TYPE_LABEL_BUTTON);
		assertEquals("Hava Durumu", label.getProperty(WidgetBase.KEY_TEXT));
		assertEquals("Tamam", button.getProperty(WidgetBase.KEY_TEXT));
		assertTrue(label.isShown() && button.isShown());
	}
}
