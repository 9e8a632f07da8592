/*
 * Drives dialogs.xml: button 2 opens an alert, button 3 a confirm that is answered once with each
 * button, and button 4 a toast. After each answer, the test checks the label or the toast text
 * that the definition's handlers set.
 */
package com.quaberix.flexcoder2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.quaberix.flexcoder.projectactivities.ActivityStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	@Test
	public void alertConfirmAndToastAnswerTheUser() throws Exception {
		AppHost.installDefinition("src/test/resources/dialogs.xml");
		ActivityStarter activity = AppHost.start();

		AppHost.tap(activity, 2);
		AlertDialog alert = (AlertDialog) AppHost.openDialog();
		// The alert's positive button carries the definition's caption "Tamam".
		assertEquals("Tamam", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		AppHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("alert ok", AppHost.text(activity, 10));

		AppHost.tap(activity, 3);
		// Answering the confirm negatively writes "no" into label 11.
		AppHost.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("no", AppHost.text(activity, 11));
		AppHost.tap(activity, 3);
		AppHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("yes", AppHost.text(activity, 11));
		// After the second answer, no dialog is left open.
		assertNull(AppHost.openDialog());

		AppHost.tap(activity, 4);
		assertEquals("yes", ShadowToast.getTextOfLatestToast());
	}
}
