package com.quaberix.flexcoder2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quaberix.flexcoder.projectactivities.ActivityStarter;
import com.quaberix.flexcoder2.items.WidgetBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TouchActionTest {

	@Test
	public void touchingTheButtonRunsItsAssignAction() throws Exception {
		AppHost.installDefinition("src/test/resources/touch-assign.xml");
		ActivityStarter activity = AppHost.start();
		Map<String, WidgetBase> byType = new HashMap<>();
		for (WidgetBase widget : AppHost.widgets(activity.getWindow().getDecorView())) {
			byType.put(widget.type, widget);
		}
		// The button's text view takes the taps.
		byType.get(WidgetBase.TYPE_LABEL_BUTTON).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Merhaba", byType.get(WidgetBase.TYPE_LABEL).getProperty(WidgetBase.KEY_TEXT));
	}
}
