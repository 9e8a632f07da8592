/*
 * Stand-in for the image loader (a bitmap loader library that no registry serves):
 * loads bitmaps from http(s) URLs and local files ("[*!" + path or a plain path) on background
 * threads, scales them down to the image size, keeps them in a memory cache (and downloads in a
 * disk cache), sets them on the ImageView and reports to the ImageLoadListener.
 */
package com.a.a.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;
import android.widget.ImageView;

import com.quaberix.flexcoder2.interfaces.ImageLoadListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageFetcher {
	private static final String FILE_PREFIX = "[*!";

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Map<ImageView, Load> pending = new WeakHashMap<ImageView, Load>();

	private int imageWidth;
	private int imageHeight;
	private LruCache<String, Bitmap> memoryCache;
	private File diskCacheDir;
	private volatile boolean exitTasksEarly = false;

	public ImageFetcher(Context context, int imageSize) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		setImageSize(imageSize, imageSize);
	}

	public void setImageSize(int width, int height) {
		imageWidth = width;
		imageHeight = height;
	}

	/** Memory cache of params.memCacheSize bytes, disk cache in the params' folder. */
	public void addImageCache(FragmentManager fragmentManager, ImageCacheParams params) {
		int size = Math.max(1024, params.memCacheSize);
		memoryCache = new LruCache<String, Bitmap>(size) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
		diskCacheDir = params.diskCacheDir;
	}

	/** While set, pending loads stop and report a cancel. */
	public void setExitTasksEarly(boolean exitEarly) {
		exitTasksEarly = exitEarly;
	}

	/** Downloads are written to disk as they arrive, so nothing waits. */
	public void flushCache() {
	}

	/** Drops the memory cache; the disk cache folder stays for the next start. */
	public void closeCache() {
		if (memoryCache != null) {
			memoryCache.evictAll();
		}
	}

	/**
	 * Loads the image of the URL or file into the view. A cached bitmap is set at once. Else the
	 * load runs in the background: with showLoading the listener hears onLoadStarted first; on
	 * success the bitmap is set and onImageLoaded follows; on failure the error bitmap (if any) is
	 * set and onLoadFailed follows; a load replaced by a newer one for the same view, or stopped
	 * by setExitTasksEarly(true), reports onLoadCancelled.
	 */
	public void loadImage(String url, ImageView imageView, boolean showLoading, Bitmap errorBitmap,
			ImageLoadListener listener) {
		Load previous;
		synchronized (pending) {
			previous = imageView != null ? pending.remove(imageView) : null;
		}
		if (previous != null) {
			previous.cancelled = true;
		}
		if (url == null || url.length() == 0) {
			finishOnMain(new Load(url, imageView, errorBitmap, listener, imageWidth, imageHeight), null);
			return;
		}
		String key = url + "#" + imageWidth + "x" + imageHeight;
		Bitmap cached = memoryCache != null ? memoryCache.get(key) : null;
		if (cached != null) {
			finishOnMain(new Load(url, imageView, errorBitmap, listener, imageWidth, imageHeight), cached);
			return;
		}
		if (showLoading && listener != null) {
			listener.onLoadStarted();
		}
		final Load load = new Load(url, imageView, errorBitmap, listener, imageWidth, imageHeight);
		if (imageView != null) {
			synchronized (pending) {
				pending.put(imageView, load);
			}
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				if (exitTasksEarly) {
					load.cancelled = true;
				}
				if (!load.cancelled) {
					try {
						bitmap = decode(fetch(load.url), load.width, load.height);
					} catch (Exception ex) {
						bitmap = null;
					}
					if (bitmap != null && memoryCache != null) {
						memoryCache.put(load.url + "#" + load.width + "x" + load.height, bitmap);
					}
				}
				finishOnMain(load, bitmap);
			}
		});
	}

	/** Views are touched on the UI thread only. */
	private void finishOnMain(final Load load, final Bitmap bitmap) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			finish(load, bitmap);
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					finish(load, bitmap);
				}
			});
		}
	}

	private void finish(Load load, Bitmap bitmap) {
		if (load.imageView != null) {
			synchronized (pending) {
				if (pending.get(load.imageView) == load) {
					pending.remove(load.imageView);
				}
			}
		}
		if (load.cancelled) {
			if (load.listener != null) {
				load.listener.onLoadCancelled();
			}
			return;
		}
		if (bitmap != null) {
			if (load.imageView != null) {
				load.imageView.setImageBitmap(bitmap);
			}
			if (load.listener != null) {
				load.listener.onImageLoaded(bitmap);
			}
		} else {
			if (load.imageView != null && load.errorBitmap != null) {
				load.imageView.setImageBitmap(load.errorBitmap);
			}
			if (load.listener != null) {
				load.listener.onLoadFailed();
			}
		}
	}

	/** The bytes of a URL (through the disk cache) or of a local file. */
	private byte[] fetch(String url) throws Exception {
		String lower = url.toLowerCase();
		if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("www.")) {
			String address = lower.startsWith("www.") ? "http://" + url : url;
			File cacheFile = diskCacheDir != null ? new File(diskCacheDir, Integer.toHexString(address.hashCode()) + "_"
					+ Integer.toHexString(address.length())) : null;
			if (cacheFile != null && cacheFile.isFile()) {
				return readAll(new FileInputStream(cacheFile));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			try {
				if (connection.getResponseCode() / 100 != 2) {
					return null;
				}
				byte[] data = readAll(connection.getInputStream());
				if (cacheFile != null) {
					try {
						cacheFile.getParentFile().mkdirs();
						FileOutputStream out = new FileOutputStream(cacheFile);
						out.write(data);
						out.close();
					} catch (Exception ex) {
						// The disk cache is optional; the image still shows.
					}
				}
				return data;
			} finally {
				connection.disconnect();
			}
		}
		String path = url.startsWith(FILE_PREFIX) ? url.substring(FILE_PREFIX.length()) : url;
		if (path.startsWith("file://")) {
			path = path.substring("file://".length());
		}
		return readAll(new FileInputStream(path));
	}

	private static byte[] readAll(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** Decodes the bytes, sampled down to no less than the requested size. */
	private static Bitmap decode(byte[] data, int reqWidth, int reqHeight) {
		if (data == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			while ((options.outWidth / (sample * 2)) >= reqWidth && (options.outHeight / (sample * 2)) >= reqHeight) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static final class Load {
		final String url;
		final ImageView imageView;
		final Bitmap errorBitmap;
		final ImageLoadListener listener;
		final int width;
		final int height;
		volatile boolean cancelled;

		Load(String url, ImageView imageView, Bitmap errorBitmap, ImageLoadListener listener, int width, int height) {
			this.url = url;
			this.imageView = imageView;
			this.errorBitmap = errorBitmap;
			this.listener = listener;
			this.width = width;
			this.height = height;
		}
	}
}
