/*
 * Sets up a VideoView filling a FrameLayout, attaches playback controls, and registers itself for
 * completion and error so the screen finishes either way.
 */
package com.quaberix.flexcoder2.activities;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video named by the "url" extra (a link or a local path) full screen, and closes when
 * the video ends or cannot be played.
 */
public final class VideoPlayerActivity extends Activity
		implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private VideoView videoView;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final FrameLayout layout = new FrameLayout(this);
		this.videoView = new VideoView(this);
		layout.addView(this.videoView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		setContentView(layout);

		final Bundle extras = getIntent().getExtras();
		final String url = extras != null ? extras.getString("url") : null;
		// A missing url ends the screen before any player setup.
		if (url == null) {
			finish();
			return;
		}
		final MediaController controller = new MediaController(this);
		// The controls are anchored to the video view so they appear over it.
		controller.setAnchorView(this.videoView);
		this.videoView.setMediaController(controller);
		// The listeners are set before the URI, so errors during preparation already reach
		// onError.
		this.videoView.setOnCompletionListener(this);
		this.videoView.setOnErrorListener(this);
		this.videoView.setVideoURI(Uri.parse(url));
		// Calling start before preparation ends is allowed; VideoView starts playback once it is
		// prepared.
		this.videoView.start();
	}

	@Override
	public final void onCompletion(final MediaPlayer mp) {
		finish();
	}

	@Override
	public final boolean onError(final MediaPlayer mp, final int what, final int extra) {
		finish();
		// Returning true marks the error as handled, so VideoView neither shows its own error
		// dialog nor calls onCompletion.
		return true;
	}
}
