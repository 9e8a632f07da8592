package com.quaberix.flexcoder2.datasource;

import android.graphics.Bitmap;

/**
 * A resource image held in memory for its CachedImage entry.
 */
public final class ResourceBitmap {
	public int resourceId;
	public Bitmap bitmap;
	public CachedImage owner;

	public ResourceBitmap(final int id, final Bitmap image, final CachedImage entry) {
		resourceId = id;
		bitmap = image;
		owner = entry;
	}
}
