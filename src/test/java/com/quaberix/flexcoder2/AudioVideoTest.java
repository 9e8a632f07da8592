package com.quaberix.flexcoder2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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

		List<MediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		AppHost.tap(activity, 3);
		// Playing again releases the first player.
		AppHost.tap(activity, 3);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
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
		// Data without the local prefix is read back as it is.
		AppHost.widget(activity, 2).setProperty(WidgetBase.KEY_DATA, "/music/ezgi.mp3");
		assertEquals("/music/ezgi.mp3", AppHost.widget(activity, 2).getProperty(WidgetBase.KEY_DATA));

		// VIDEO START records from the camera with its preview in the widget; VIDEO STOP saves the film.
		AppHost.tap(activity, 12);
		WidgetBase camera = AppHost.widget(activity, 11);
		SurfaceView preview = (SurfaceView) camera.getChildAt(camera.getChildCount() - 1);
		// Robolectric makes no surface for the preview: it is created here as the device would.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		assertTrue(preview.isShown());
		// The activity pauses and resumes: the surface goes and comes again and recording goes on, so no On Error
		// replaces the label's "stopped".
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceDestroyed(preview.getHolder());
			callback.surfaceCreated(preview.getHolder());
		}
		assertEquals("stopped", state.getProperty(WidgetBase.KEY_TEXT));
		assertTrue(camera.getProperty(WidgetBase.KEY_DATA).endsWith(".mp4"));
		AppHost.tap(activity, 13);
		assertEquals(-1, camera.indexOfChild(preview));
		assertEquals("saved", state.getProperty(WidgetBase.KEY_TEXT));
		assertEquals("{\"name\":\"video.mp4\",\"content\":\"\"}", AppHost.widget(activity, 14).getProperty(WidgetBase.KEY_JSON));

		// A file the player cannot open is not played.
		ShadowMediaPlayer.addException(DataSource.toDataSource("/music/yok.mp3"), new IOException("no such file"));
		AppHost.widget(activity, 2).setProperty(WidgetBase.KEY_DATA, "[*!/music/yok.mp3");
		AppHost.tap(activity, 3);
		assertEquals("not played", state.getProperty(WidgetBase.KEY_TEXT));
	}
}
