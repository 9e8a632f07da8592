package com.quaberix.flexcoder2.interfaces;

import android.graphics.Bitmap;

/**
 * Progress of an image load by the image loader.
 */
public interface ImageLoadListener {
	void onLoadStarted();

	void onImageLoaded(Bitmap bitmap);

	void onLoadCancelled();

	void onLoadFailed();
}
