package com.quaberix.flexcoder2.datasource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.managers.FileStorageManager;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Image resource entry of the RESOURCES list (Id, Name, IsDeleted, Path). The image is either
 * held in memory (inMemory, set from a ResourceBitmap) or read from its cached file, which lives
 * at Path or, without one, as "resource_" + id in the app's files folder.
 */
public final class CachedImage {
	public int resourceId;
	public boolean inMemory = false;
	private String name = "";
	private String path;
	private ResourceBitmap resourceBitmap;

	public CachedImage(final int key) {
		resourceId = key;
	}

	public int getKey() {
		return resourceId;
	}

	public void setKey(final int key) {
		resourceId = key;
	}

	public void setResourceBitmap(final ResourceBitmap rb) {
		resourceBitmap = rb;
	}

	// path of the cached file; an in-memory image is written there on first request
	public String getPath() {
		String result = path;
		if (result == null)
			result = new File(DynamicActivity.activityInstance.getFilesDir(), "resource_" + resourceId).getAbsolutePath();
		if (inMemory && resourceBitmap != null && resourceBitmap.bitmap != null && !new File(result).exists())
			FileStorageManager.getInstance(DynamicActivity.activityInstance).writeBitmap(result, resourceBitmap.bitmap);
		return result;
	}

	public Bitmap getBitmap() {
		if (inMemory && resourceBitmap != null)
			return resourceBitmap.bitmap;
		return BitmapFactory.decodeFile(getPath());
	}

	public Drawable getDrawable() {
		final Bitmap bm = getBitmap();
		return bm != null ? new BitmapDrawable(DynamicActivity.activityInstance.getResources(), bm) : null;
	}

	public void readXml(final Node node) {
		resourceId = Integer.parseInt(node.getAttributes().getNamedItem("Id").getNodeValue());
		if (node.getAttributes().getNamedItem("Name") != null)
			name = node.getAttributes().getNamedItem("Name").getNodeValue();
		if (node.getAttributes().getNamedItem("Path") != null)
			path = node.getAttributes().getNamedItem("Path").getNodeValue();
	}

	public void writeXml(final Document doc, final Element parent) {
		final Element el = doc.createElement("RESOURCE");
		el.setAttribute("Id", "" + resourceId);
		el.setAttribute("Name", name);
		el.setAttribute("IsDeleted", "0");
		if (path != null)
			el.setAttribute("Path", path);
		parent.appendChild(el);
	}
}
