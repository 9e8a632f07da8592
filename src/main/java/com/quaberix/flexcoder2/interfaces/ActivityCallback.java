package com.quaberix.flexcoder2.interfaces;

import android.net.Uri;

import java.io.File;

/**
 * Receives the results of the media pickers that DynamicActivity starts.
 */
public interface ActivityCallback {
	void onFileSelected(File file, boolean isImage);

	void onVideoPicked(Uri uri);

	void onAudioPicked(Uri uri);

	void onContactPicked(Uri uri);

	void onPickCancelled();
}
