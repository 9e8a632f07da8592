/*
 * Installs a definition whose button loads one widget from a single JSON object, then checks the
 * new widget, id 50, for its width, its background colour and its styled text colour.
 */
package com.quaberix.flexcoder2;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.quaberix.flexcoder.projectactivities.ActivityStarter;
import com.quaberix.flexcoder2.items.WidgetBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonLoadObjectTest {

	@Test
	public void aWidgetLoadedFromOneJsonObjectIsLaidOutAndInitialised() throws Exception {
		AppHost.installDefinition("src/test/resources/json-load-object.xml");
		ActivityStarter activity = AppHost.start();
		AppHost.tap(activity, 3);
		// Widget 50 exists only after the tap on widget 3 has loaded it.
		WidgetBase loaded = AppHost.widget(activity, 50);
		assertEquals(200, loaded.getWidth());
		// Its Bg Resource colour is put on when it is initialised.
		assertEquals(0xFF00FF00, ((ColorDrawable) loaded.getBackground()).getColor());
		// Its CSS Id style gives the text colour.
		assertEquals(0xFF0000FF, ((TextView) loaded.getChildAt(0)).getCurrentTextColor());
	}
}
