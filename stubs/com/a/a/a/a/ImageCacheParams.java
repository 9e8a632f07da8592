/*
 * Stand-in for the image loader's cache settings (a bitmap-cache library that no registry
 * serves): the memory cache size and the disk cache folder of the ImageFetcher.
 */
package com.a.a.a.a;

import android.content.Context;

import java.io.File;

public class ImageCacheParams {
	/** Memory cache size in bytes. */
	public int memCacheSize = 5 * 1024 * 1024;

	/** Folder of the disk cache (files downloaded from URLs). */
	final File diskCacheDir;

	public ImageCacheParams(Context context, String uniqueName) {
		File base = context.getExternalCacheDir();
		if (base == null) {
			base = context.getCacheDir();
		}
		diskCacheDir = new File(base, uniqueName);
	}
}
