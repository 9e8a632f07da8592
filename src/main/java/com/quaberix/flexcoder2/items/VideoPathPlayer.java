/*
 * Plays the file at the shared recording path in the container's video view with standard
 * controls. Prepare and error callbacks go to the container's playback listener, and playback
 * resumes from the saved seek position.
 */
package com.quaberix.flexcoder2.items;

import android.widget.MediaController;

final class VideoPathPlayer implements Runnable {

	final VideoContainer owner;

	VideoPathPlayer(VideoContainer videoContainer) {
		this.owner = videoContainer;
	}

	@Override
	public final void run() {
		try{
			owner.videoView.setVideoPath(VideoContainer.outputPath);
			owner.videoView.setMediaController(new MediaController(WidgetBase.appContext));
			owner.videoView.setOnPreparedListener(owner.playbackListener);
			owner.videoView.setOnErrorListener(owner.playbackListener);
			owner.videoView.seekTo(owner.seekPosition);
			owner.videoView.start();
		}
		catch (Exception ex){
			// Setup failures become the container's error event rather than escaping the UI-thread
			// task.
			owner.fireEvent(EventList.onError);
		}
	}
}
