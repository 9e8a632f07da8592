/*
 * Describes where an image comes from and keeps a CachedImage keyed to it. The source can be a
 * cache key, a URL, or a string that parse turns into a cached bitmap. parse accepts the
 * "type;key;url" form that serialize writes, a bare http or www URL, a "[*!"-prefixed local path,
 * or long Base64 text. The last two decode a Bitmap and register it with the activity's
 * resourceManager under the string's hashCode. Every resource lookup goes through
 * DynamicActivity.activityInstance.
 */
package com.quaberix.flexcoder2.items;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.datasource.Base64;
import com.quaberix.flexcoder2.datasource.CachedImage;
import com.quaberix.flexcoder2.managers.AppUtils;
import com.quaberix.flexcoder2.managers.ImageManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class ImageSource {
	public int cacheKey;
	public int inputType = TYPE_CACHED;
	/**
	 * Set only by readXml, together with url; later setUrl or parse calls leave it unchanged.
	 */
	public String sourceUrl;
	public String url;
	public CachedImage cachedImage;

	public ImageSource(int cacheKey) {
		parse(ImageSource.TYPE_CACHED, cacheKey, "");
	}

	public ImageSource(String url) {
		parse(url);
	}

	private void parse(int inputType, int cacheKey, String url) {
		this.inputType = inputType;
		this.url = url;
		setCacheKey(cacheKey);
	}

	public final String getCachedPath() {
		String result = null;
		ImageManager.getInstance();
		CachedImage image = DynamicActivity.activityInstance.resourceManager.findResource(cacheKey);
		if (image != null) result = image.getPath();
		return result;
	}

	public static int TYPE_CACHED = 1;
	public static int TYPE_URL = 2;
	public static int TYPE_RESOURCE = 3;

	public static String LOCAL_PREFIX = "local:";

	public final Element toXml(Element pageNode) {
		// Only inputType and url go into the XML: the cache key is not written, and readXml
		// likewise leaves cacheKey as it was.
		pageNode.setAttribute("InputType", "" + inputType);
		pageNode.setAttribute("Url", url);
		return pageNode;
	}

	public final void setCacheKey(int cacheKey) {
		this.cacheKey = cacheKey;
		if (cachedImage == null) cachedImage = new CachedImage(cacheKey);
		else cachedImage.setKey(cacheKey);
	}

	public final void parse(String serialized) {
		try {
			String[] parts = AppUtils.splitOnChar(serialized, ';');
			if (parts.length >= 3) {
				// For example, "1;42;pic.png" gives inputType 1, cacheKey 42 and url "pic.png",
				// and any parts after the third are ignored. A non-numeric first or second part
				// throws before any field changes, and the outer catch swallows it.
				parse(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), parts[2]);
			} else if (parts.length == 1 && 
					  (parts[0].startsWith("http") || parts[0].startsWith("www"))) {
				parse(ImageSource.TYPE_URL, -1, parts[0]);
			} else if (serialized.startsWith("[*!")) {
				// a local file path follows the three-character prefix
				int keyValue1 = serialized.hashCode();
				CachedImage localCachedImage = DynamicActivity.activityInstance.resourceManager.findResource(keyValue1);
				if (localCachedImage != null) { 
					inputType = ImageSource.TYPE_CACHED;
					setCacheKey(localCachedImage.getKey());
					return;
				} else {
					File file = new File(serialized.substring(3));
					String imagePath = file.getAbsolutePath();
					long fileLength = file.length();
					Bitmap b = null;
					InputStream fis = null;
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = false;
						fis = new FileInputStream(file);
						// If the file is missing, the exception is ignored and a null bitmap is
						// still registered under the key.
						b = BitmapFactory.decodeStream(fis, null, options);
					} catch (FileNotFoundException ex) {
					}
					localCachedImage = DynamicActivity.activityInstance.resourceManager.addResource(keyValue1, b);
					localCachedImage.inMemory = true;
					inputType = ImageSource.TYPE_CACHED;
					setCacheKey(localCachedImage.getKey());
				}
			}
			// long strings are treated as Base64-encoded image data
			if (serialized.length() > 500) {
				// This check is outside the else-if chain above, so it runs after whichever branch
				// matched; like the local case, it reuses an earlier decode of the same text.
				int keyValue2 = serialized.hashCode();
				CachedImage base64CachedImage = DynamicActivity.activityInstance.resourceManager.findResource(keyValue2);
				if (base64CachedImage != null) { 
					inputType = ImageSource.TYPE_CACHED;
					setCacheKey(base64CachedImage.getKey());
				} else {
					byte[] imageBytes = Base64.decode(serialized.getBytes());
					Bitmap cacheBitmapKey = null;
					InputStream is = new ByteArrayInputStream(imageBytes);
					try {
						// decodeByteArray returns null for bytes that are not an image, and that
						// null is registered as well.
						cacheBitmapKey = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					base64CachedImage = DynamicActivity.activityInstance.resourceManager.addResource(keyValue2, cacheBitmapKey);
					base64CachedImage.inMemory = true;
					inputType = ImageSource.TYPE_CACHED;
					setCacheKey(base64CachedImage.getKey());
				}
			}
		} catch (Exception ex) {
		}
	}

	public final void readXml(Node pageNode) {
		Node inputTypeNode = pageNode.getAttributes().getNamedItem("InputType");
		// parseInt is outside any catch here, so a non-numeric InputType propagates to the caller.
		if (inputTypeNode != null) inputType = Integer.parseInt(inputTypeNode.getNodeValue());
		Node ImageSrcNode = pageNode.getAttributes().getNamedItem("Url");
		if (ImageSrcNode != null) sourceUrl = url = ImageSrcNode.getNodeValue();
	}

	public final String serialize() {
		return inputType + ";" + cacheKey + ";" + url;
	}

	public final void setInputType(int inputType) {
		this.inputType = inputType;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final Bitmap loadBitmap() {
		Bitmap returning = null;
		// Only TYPE_URL downloads; TYPE_CACHED, TYPE_RESOURCE and any other value read the bitmap
		// by cacheKey.
		if (inputType == ImageSource.TYPE_URL) {
			returning = ImageManager.getInstance().downloadBitmap(url);
		} else {
			returning = ImageManager.getInstance().getBitmap(cacheKey);
		}
		return returning;
	}

	public final void reload() {
		setCacheKey(cacheKey);
	}

	public final String getSourceUrl() {
		return sourceUrl;
	}

	public final int getInputType() {
		return inputType;
	}
}
