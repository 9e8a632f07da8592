package com.quaberix.flexcoder2.items;

import com.quaberix.flexcoder2.managers.CacheManager;

/**
 * Turns a value that refers to a registered local file ("[*!" + path, as the audio and video
 * widgets give for Data) into the file path. Any other value comes back unchanged.
 */
public final class ValueResolver {
	public static ValueResolver instance = new ValueResolver();

	private ValueResolver() {
	}

	public final String resolve(String value) {
		if (value != null && value.startsWith(CacheManager.FILE_KEY_PREFIX)) {
			Object path = CacheManager.getInstance().getCachedFiles().get(value);
			return path != null ? (String) path : value.substring(CacheManager.FILE_KEY_PREFIX.length());
		}
		return value;
	}
}
