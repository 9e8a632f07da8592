/*
 * Checks that styles from the installed definition colour a label's text and widget backgrounds.
 * It also checks that a tap on widget 7 changes how other widgets look: one is hidden, one
 * disabled, one made 40% opaque and one given a new background colour.
 */
package com.quaberix.flexcoder2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaberix.flexcoder.projectactivities.ActivityStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StyleAndAssignTest {

	@Test
	public void styleColoursAWidgetAndAssignChangesHowOthersLook() throws Exception {
		AppHost.installDefinition("src/test/resources/styles-assign.xml");
		ActivityStarter activity = AppHost.start();
		View styled = AppHost.widget(activity, 2);
		// The text colour is read from the widget's first child, a TextView, while the background
		// sits on the widget itself.
		assertEquals(Color.parseColor("#c81e1e"), ((TextView) ((ViewGroup) styled).getChildAt(0)).getCurrentTextColor());
		assertEquals(Color.parseColor("#1e3cc8"), background(styled));
		// a widget type without property reading of its own takes its DATA properties too
		assertEquals(Color.parseColor("#1e3cc8"), background(AppHost.widget(activity, 8)));
		assertTrue(AppHost.widget(activity, 3).isShown());

		// Widget 3 was shown before this tap, so its being hidden comes from the assignment.
		AppHost.tap(activity, 7);
		assertFalse(AppHost.widget(activity, 3).isShown());
		assertFalse(AppHost.widget(activity, 4).isEnabled());
		assertEquals(0.4f, AppHost.widget(activity, 5).getAlpha(), 0.001f);
		assertEquals(Color.parseColor("#c8c81e"), background(AppHost.widget(activity, 6)));
	}

	/**
	 * Assumes the background is a ColorDrawable; any other drawable fails the cast.
	 */
	private static int background(View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}
}
