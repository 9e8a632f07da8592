/*
 * Drives the input widgets of one installed definition through typing, a choice menu, a date
 * picker and a check box, and checks that each value reaches the widget its handler writes to. It
 * ends by starting the app a second time and checking that a date picker opened there belongs to
 * the new activity.
 */
package com.quaberix.flexcoder2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.quaberix.flexcoder.projectactivities.ActivityStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputWidgetsTest {

	@Test
	public void typedPickedAndToggledValuesReachTheirHandlers() throws Exception {
		AppHost.installDefinition("src/test/resources/input-widgets.xml");
		ActivityStarter activity = AppHost.start();

		// Widget 2 gets the text, a tap on 3 runs its handler, and widget 4 shows what that
		// handler copied.
		AppHost.type(activity, 2, "Deniz");
		AppHost.tap(activity, 3);
		assertEquals("Deniz", AppHost.shownText(activity, 4));

		AppHost.tap(activity, 5);
		// the choices open as a context menu; the user picks the second
		((AlertDialog) AppHost.openDialog()).getListView().performItemClick(null, 1, 1);
		// Lets the work queued by the menu pick run before the chosen text and its value are read.
		AppHost.settle(300);
		assertEquals("Izmir", AppHost.shownText(activity, 5));
		assertEquals("35", AppHost.shownText(activity, 6));

		AppHost.tap(activity, 7);
		((DatePickerDialog) AppHost.openDialog()).updateDate(2024, 2, 15);
		// updateDate takes a zero-based month, so month 2 is March and is shown as 15/03/2024.
		AppHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("15/03/2024", AppHost.shownText(activity, 7));
		assertEquals("15/03/2024", AppHost.shownText(activity, 8));

		AppHost.tap(activity, 9);
		// The check box is the widget's first child; once it is ticked, widget 10 shows 1.
		assertTrue(((CheckBox) AppHost.widget(activity, 9).getChildAt(0)).isChecked());
		assertEquals("1", AppHost.shownText(activity, 10));
		// a check box without images keeps the platform's box
		assertEquals("Plain", ((CheckBox) AppHost.widget(activity, 11).getChildAt(0)).getText().toString());

		// the app opened again: its date picker belongs to the new activity
		ActivityStarter again = AppHost.start();
		AppHost.tap(again, 7);
		// The dialog's context is a wrapper, so its base context is compared with the second
		// activity.
		assertSame(again, ((ContextWrapper) AppHost.openDialog().getContext()).getBaseContext());
	}
}
