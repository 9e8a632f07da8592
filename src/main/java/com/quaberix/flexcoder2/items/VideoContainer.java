package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.VideoView;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.datasource.Row;

import java.io.File;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Video widget. It plays the Url (or, without one, the last recording) in a VideoView, and
 * records from the camera into outputPath with a preview in the widget. The Play, Start, Stop and
 * Append actions drive it; an attached action hears when the stream connects, a bound action
 * hears when the video changes (playback finished or a recording saved).
 */
public final class VideoContainer extends WidgetBase {
	/**
	 * File the recorder writes to; VideoPathPlayer plays it back.
	 */
	public static String outputPath = null;

	VideoView videoView;
	CameraPreview cameraPreview;
	MediaRecorder recorder;
	final PlaybackListener playbackListener = new PlaybackListener();
	int seekPosition = 0;
	String videoUrl = "";
	private String urlSetting = null;
	private boolean recording = false;
	private Action connectListener;
	private Action changeListener;

	public VideoContainer(Context context, PageView parent, int id) {
		super(context, parent, id);
		type = TYPE_VIDEO;
	}

	/**
	 * Plays the Url from the stored position, or the last recording when there is no Url.
	 */
	public final void play() {
		DynamicActivity.activityInstance.runOnUiThread(new VideoViewInitializer(this));
		DynamicActivity.activityInstance.runOnUiThread(new ShowVideoTask(this));
		if (videoUrl != null && videoUrl.length() > 0) {
			DynamicActivity.activityInstance.runOnUiThread(new VideoUriPlayer(this));
		} else if (outputPath != null) {
			DynamicActivity.activityInstance.runOnUiThread(new VideoPathPlayer(this));
		} else {
			fireEvent(EventList.onError);
		}
	}

	/**
	 * Starts recording into a new file under the external cache (videos/records), with the camera
	 * preview shown in the widget.
	 */
	public final void start() {
		if (recording) {
			fireEvent(EventList.onError);
			return;
		}
		File dir = new File(getContext().getExternalCacheDir(), "videos" + File.separator + "records");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		outputPath = new File(dir, System.currentTimeMillis() + ".mp4").getAbsolutePath();
		seekPosition = 0;
		recording = true;
		DynamicActivity.activityInstance.runOnUiThread(new RecorderViewSetup(this));
	}

	/**
	 * Ends a recording (the file is kept in outputPath) or stops playback.
	 */
	public final void stop() {
		DynamicActivity.activityInstance.runOnUiThread(new StopTask(this));
	}

	/**
	 * Pauses playback and keeps the position, so the next play goes on from there.
	 */
	public final void pause() {
		DynamicActivity.activityInstance.runOnUiThread(new PauseTask(this));
	}

	/**
	 * The action gets On Http Connect when the video is ready to play, On Error when it fails.
	 */
	public final void attachListener(Action action) {
		connectListener = action;
	}

	/**
	 * The action gets On Change when playback finishes or a recording is saved, On Error when
	 * playback fails.
	 */
	public final void bindListener(Action action) {
		changeListener = action;
	}

	@Override
	public final String getProperty(String key) {
		String value = super.getProperty(key);
		if (value == null) {
			if (key.compareTo(KEY_URL) == 0) {
				value = videoUrl;
			} else if (key.compareTo(KEY_DATA) == 0) {
				value = outputPath;
			} else if (key.compareTo(KEY_CURRENT_POSITION) == 0) {
				if (videoView != null) value = "" + (videoView.getCurrentPosition() / 1000);
			} else if (key.compareTo(KEY_DURATION) == 0) {
				if (videoView != null) value = "" + (videoView.getDuration() / 1000);
			}
		}
		return value;
	}

	@Override
	public final boolean setProperty(String key, String value) {
		if (!super.setProperty(key, value)) {
			if (key.compareTo(KEY_URL) == 0) {
				videoUrl = value;
				seekPosition = 0;
				return true;
			}
		}
		return false;
	}

	@Override
	public final void readPropertyNode(Node item) {
		NodeList list = item.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node l = list.item(i);
			if (l.getNodeName().compareTo("PROPERTY") == 0) {
				String key = l.getAttributes().getNamedItem("Name").getNodeValue();
				String value = l.getAttributes().getNamedItem("Value").getNodeValue();
				if (key.compareTo(KEY_URL) == 0) {
					videoUrl = value;
					// the template is resolved against each data row
					urlSetting = value;
				} else {
					super.readPropertyNode(l);
				}
			}
		}
	}

	@Override
	public final void setDataRow(Row row) {
		super.setDataRow(row);
		if (row != null && urlSetting != null && urlSetting.length() > 0) {
			videoUrl = resolveBindings(row, urlSetting);
		}
	}

	@Override
	public final void onHide() {
		stop();
		super.onHide();
	}

	final void stopNow() {
		if (recording) {
			recording = false;
			try {
				recorder.stop();
			} catch (Exception ex) {
				fireEvent(EventList.onError);
			}
			if (cameraPreview != null) {
				// surfaceDestroyed releases the recorder
				removeView(cameraPreview);
				cameraPreview = null;
			}
			recorder = null;
			if (videoView != null) {
				videoView.setVisibility(View.VISIBLE);
			}
			if (changeListener != null) changeListener.fireEvent(EventList.onChange);
		} else if (videoView != null) {
			videoView.stopPlayback();
			seekPosition = 0;
		}
	}

	final void pauseNow() {
		if (videoView != null && videoView.isPlaying()) {
			seekPosition = videoView.getCurrentPosition();
			videoView.pause();
		}
	}

	/**
	 * Listener the players give to the VideoView.
	 */
	final class PlaybackListener implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
			MediaPlayer.OnCompletionListener {
		@Override
		public void onPrepared(MediaPlayer mp) {
			videoView.setOnCompletionListener(this);
			if (connectListener != null) connectListener.fireEvent(EventList.onHttpConnect);
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			fireEvent(EventList.onError);
			if (connectListener != null) connectListener.fireEvent(EventList.onError);
			if (changeListener != null) changeListener.fireEvent(EventList.onError);
			return true;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			seekPosition = 0;
			if (changeListener != null) changeListener.fireEvent(EventList.onChange);
		}
	}

	static final class ShowVideoTask implements Runnable {
		final VideoContainer owner;

		ShowVideoTask(VideoContainer owner) {
			this.owner = owner;
		}

		@Override
		public void run() {
			owner.videoView.setVisibility(View.VISIBLE);
		}
	}

	static final class StopTask implements Runnable {
		final VideoContainer owner;

		StopTask(VideoContainer owner) {
			this.owner = owner;
		}

		@Override
		public void run() {
			owner.stopNow();
		}
	}

	static final class PauseTask implements Runnable {
		final VideoContainer owner;

		PauseTask(VideoContainer owner) {
			this.owner = owner;
		}

		@Override
		public void run() {
			owner.pauseNow();
		}
	}
}
