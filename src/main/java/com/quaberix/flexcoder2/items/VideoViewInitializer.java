/*
 * Creates the container's video view on the first run only, adding it centred and filling the
 * container. Later runs leave the existing view alone, so the playback runnables can rely on it.
 */
package com.quaberix.flexcoder2.items;

import android.widget.RelativeLayout;
import android.widget.VideoView;

final class VideoViewInitializer implements Runnable {
	final VideoContainer owner;

	VideoViewInitializer(VideoContainer videoContainer) {
		this.owner = videoContainer;
	}
	
	@Override
	public final void run() {
		if (owner.videoView == null) {
			owner.videoView = new VideoView(WidgetBase.appContext);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			owner.addView(owner.videoView, lp);
		}
	}
}
