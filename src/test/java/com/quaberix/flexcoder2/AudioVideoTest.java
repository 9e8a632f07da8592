package com.quaberix.flexcoder2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.quaberix.flexcoder.projectactivities.ActivityStarter;
import com.quaberix.flexcoder2.items.WidgetBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/**
 * The AUDIO widget plays its file with On Start / Pause / Resume / Stop, and a recording becomes its Data; the
 * VIDEO widget records from the camera between VIDEO START and VIDEO STOP.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioVideoTest {

	@Test
	public void audioPlaysAndRecordsAndVideoRecords() throws Exception {
		// The file the definition names, as the device's player knows it: 125 s long.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/ezgi.mp3"), new ShadowMediaPlayer.MediaInfo(125000, 0));
		AppHost.installDefinition("src/test/resources/audio-video.xml");
		ActivityStarter activity = AppHost.start();
		WidgetBase state = AppHost.widget(activity, 9);

		AppHost.tap(activity, 3);
		assertEquals("playing", state.getProperty(WidgetBase.KEY_TEXT));
		assertEquals("125", AppHost.widget(activity, 2).getProperty(WidgetBase.KEY_DURATION));
		AppHost.tap(activity, 4);
		assertEquals("paused", state.getProperty(WidgetBase.KEY_TEXT));
		AppHost.tap(activity, 5);
		assertEquals("resumed", state.getProperty(WidgetBase.KEY_TEXT));
		AppHost.tap(activity, 6);
		assertEquals("stopped", state.getProperty(WidgetBase.KEY_TEXT));

		AppHost.tap(activity, 7);
		AppHost.tap(activity, 8);
		String data = AppHost.widget(activity, 10).getProperty(WidgetBase.KEY_TEXT);
		File records = new File(activity.getExternalCacheDir(), "audios/records");
		assertTrue(data, data.startsWith("[*!" + records.getAbsolutePath() + "/") && data.endsWith(".3gp"));

		// VIDEO START records from the camera with its preview in the widget; VIDEO STOP saves the film.
		AppHost.tap(activity, 12);
		WidgetBase camera = AppHost.widget(activity, 11);
		SurfaceView preview = (SurfaceView) camera.getChildAt(camera.getChildCount() - 1);
		// Robolectric makes no surface for the preview: it is created here as the device would.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		assertTrue(preview.isShown());
		assertTrue(camera.getProperty(WidgetBase.KEY_DATA).endsWith(".mp4"));
		AppHost.tap(activity, 13);
		assertEquals(-1, camera.indexOfChild(preview));
		assertEquals("saved", state.getProperty(WidgetBase.KEY_TEXT));
	}
}
