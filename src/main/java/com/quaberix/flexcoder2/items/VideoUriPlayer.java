/*
 * Plays the container's videoUrl in its video view with standard controls. Prepare and error
 * callbacks go to the playback listener, and playback resumes from the saved seek position.
 */
package com.quaberix.flexcoder2.items;

import android.net.Uri;
import android.widget.MediaController;

final class VideoUriPlayer implements Runnable {

	final VideoContainer owner;

	VideoUriPlayer(VideoContainer videoContainer) {
		this.owner = videoContainer;
	}

	@Override
	public final void run() {
		try{
			owner.videoView.setVideoURI(Uri.parse(owner.videoUrl));
			owner.videoView.setMediaController(new MediaController(WidgetBase.appContext));
			owner.videoView.setOnPreparedListener(owner.playbackListener);
			owner.videoView.setOnErrorListener(owner.playbackListener);
			owner.videoView.seekTo(owner.seekPosition);
			owner.videoView.start();
		}
		catch (Exception ex){
			// Exceptions during setup are turned into the container's onError event.
			owner.fireEvent(EventList.onError);
		}
	}
}
