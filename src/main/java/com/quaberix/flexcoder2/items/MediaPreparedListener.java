/*
 * Called once the AudioWidget's player is prepared: fires onStart, records the owner's mediaPlayer
 * duration in durationMillis, then starts playback.
 */
package com.quaberix.flexcoder2.items;

import android.media.MediaPlayer;

final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
	final AudioWidget owner;

	MediaPreparedListener(AudioWidget owner) {
		this.owner = owner;
	}

	@Override
	public final void onPrepared(MediaPlayer player) {
		this.owner.fireEvent(EventList.onStart);
		this.owner.durationMillis = this.owner.mediaPlayer.getDuration();
		player.start();
	}
}
