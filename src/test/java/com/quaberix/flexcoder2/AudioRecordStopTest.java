/*
 * Taps widget 4 to stop a recording before one has started and expects label 5 to read "failed".
 * It then starts a recording with widget 3 and stops it, expecting "stopped".
 */
package com.quaberix.flexcoder2;

import static org.junit.Assert.assertEquals;

import com.quaberix.flexcoder.projectactivities.ActivityStarter;
import com.quaberix.flexcoder2.items.WidgetBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordStopTest {

	@Test
	public void stoppingARecordingFiresOnStopAndAFailedStopOnError() throws Exception {
		AppHost.installDefinition("src/test/resources/audio-record-stop.xml");
		ActivityStarter activity = AppHost.start();
		// Nothing is being recorded yet, so stopping fails.
		AppHost.tap(activity, 4);
		assertEquals("failed", AppHost.widget(activity, 5).getProperty(WidgetBase.KEY_TEXT));
		// Widget 3 starts recording, so the next stop has something to end.
		AppHost.tap(activity, 3);
		AppHost.tap(activity, 4);
		assertEquals("stopped", AppHost.widget(activity, 5).getProperty(WidgetBase.KEY_TEXT));
	}
}
