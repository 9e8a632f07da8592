/*
 * Checks how style colours reach text and hint colours. A colour whose hex digits start with zero,
 * here 0000FF, must keep all six digits and give opaque blue, while styles with no colour leave
 * text and hints black.
 */
package com.quaberix.flexcoder2;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.quaberix.flexcoder.projectactivities.ActivityStarter;
import com.quaberix.flexcoder2.items.WidgetBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StyleColorTest {

	@Test
	public void aStyleColourStartingWithZeroKeepsItsSixDigits() throws Exception {
		AppHost.installDefinition("src/test/resources/style-color.xml");
		ActivityStarter activity = AppHost.start();
		AppHost.tap(activity, 3);
		WidgetBase label = AppHost.widget(activity, 2);
		assertEquals("done", label.getProperty(WidgetBase.KEY_TEXT));
		// Opaque blue: alpha FF, with red and green both zero.
		assertEquals(0xFF0000FF, ((TextView) label.getChildAt(0)).getCurrentTextColor());
		// The same colour, used as the hint colour of widget 4's EditText.
		assertEquals(0xFF0000FF, ((EditText) AppHost.widget(activity, 4).getChildAt(0)).getCurrentHintTextColor());
		// a hint style with a font and no colour gives a black hint
		assertEquals(0xFF000000, ((EditText) AppHost.widget(activity, 5).getChildAt(0)).getCurrentHintTextColor());
		// A style without a text colour leaves the text black.
		WidgetBase plain = AppHost.widget(activity, 6);
		assertEquals("plain", plain.getProperty(WidgetBase.KEY_TEXT));
		assertEquals(0xFF000000, ((TextView) plain.getChildAt(0)).getCurrentTextColor());
	}
}
