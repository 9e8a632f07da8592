/*
 * Switches a video container from playback to recording. It hides the player view, drops any
 * earlier camera preview and adds a new full-size preview that wraps a fresh recorder.
 */
package com.quaberix.flexcoder2.items;

import android.media.MediaRecorder;
import android.view.View;
import android.widget.RelativeLayout;

final class RecorderViewSetup implements Runnable {
	final VideoContainer owner;

	RecorderViewSetup(VideoContainer videoContainer) {
		this.owner = videoContainer;
	}

	@Override
	public final void run() {
		if (owner.videoView != null){
			owner.videoView.setVisibility(View.GONE);
		}
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		if (owner.cameraPreview != null){
			owner.removeView(owner.cameraPreview);
		}
		
		// The owner and the preview share this recorder, and recording starts only once the
		// preview's surface is created.
		owner.recorder = new MediaRecorder();
		owner.cameraPreview = new CameraPreview(owner, WidgetBase.appContext, owner.recorder);
		owner.addView(owner.cameraPreview, lp);
	}
}
