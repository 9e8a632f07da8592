package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.interfaces.ActivityCallback;
import com.quaberix.flexcoder2.interfaces.ChoiceListener;
import com.quaberix.flexcoder2.managers.AppUtils;

import java.io.File;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Snapshot widget. It shows one picture: taken with the camera or picked from the gallery
 * (Bitmap Load action), drawn into it (QR code), or cropped from a picture item. The picture is
 * scaled down to Max Width x Max Height. The Storage Permission action saves it to the gallery.
 * Data is the path of the picture.
 */
public final class ImageElement extends WidgetBase implements ActivityCallback {
	public boolean useCamera = true;
	public boolean useGallery = true;
	public String cameraText = "Camera";
	public String galleryText = "Gallery";
	public int maxWidth = 0;
	public int maxHeight = 0;

	public Bitmap bitmap;
	public String path;
	ImageView imageView;
	private Action callback;

	public ImageElement(Context context, PageView parent, int id) {
		super(context, parent, id);
		type = TYPE_SNAPSHOT;
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(imageView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	public int getImageWidth() {
		return computeWidth();
	}

	public int getImageHeight() {
		return computeHeight();
	}

	/**
	 * Asks for a picture: a chooser when camera and gallery are both allowed, otherwise the one
	 * allowed source. The action gets On Success when the picture is in, On Error when cancelled.
	 */
	public final void requestBitmap(Action action) {
		callback = action;
		if (useCamera && useGallery) {
			String[] choices = {cameraText, galleryText};
			DynamicActivity.activityInstance.showItemsList(choices, "", new SourceChoice(this));
		} else if (useCamera) {
			DynamicActivity.activityInstance.captureImage(this);
		} else if (useGallery) {
			DynamicActivity.activityInstance.requestStoragePick(this);
		}
	}

	/**
	 * Saves the shown picture to the gallery; path becomes the stored picture's address.
	 */
	public final void takeSnapshot(Action action) {
		String stored = null;
		try {
			if (bitmap != null) {
				stored = MediaStore.Images.Media.insertImage(DynamicActivity.activityInstance.getContentResolver(), bitmap,
						AppUtils.getDateString() + " " + AppUtils.getTimeHourMinute(), "snapshot");
			}
		} catch (Exception ex) {
			stored = null;
		}
		if (stored != null) {
			path = stored;
			action.fireEvent(EventList.onSuccess);
		} else {
			action.fireEvent(EventList.onError);
		}
	}

	/**
	 * Shows the bitmap; path may be null (a drawn picture).
	 */
	public final void setBitmap(Bitmap bmp, String bitmapPath) {
		bitmap = bmp;
		path = bitmapPath;
		DynamicActivity.activityInstance.runOnUiThread(new ShowBitmapTask(this));
	}

	/**
	 * The bitmap scaled down, keeping its aspect ratio, to fit Max Width x Max Height (0 = no
	 * limit). Null stays null.
	 */
	public final Bitmap crop(Bitmap source) {
		if (source == null) return null;
		int w = source.getWidth();
		int h = source.getHeight();
		float scale = 1f;
		if (maxWidth > 0 && w > maxWidth) scale = Math.min(scale, (float) maxWidth / w);
		if (maxHeight > 0 && h > maxHeight) scale = Math.min(scale, (float) maxHeight / h);
		if (scale >= 1f) return source;
		return Bitmap.createScaledBitmap(source, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
	}

	/**
	 * Takes a stored picture; false when there is no bitmap or it could not be stored.
	 */
	public final boolean apply(Bitmap bmp, String bitmapPath) {
		if (bmp == null || bitmapPath == null) return false;
		setBitmap(bmp, bitmapPath);
		return true;
	}

	@Override
	public void onFileSelected(File file, boolean isImage) {
		Bitmap bmp = null;
		try {
			bmp = crop(BitmapFactory.decodeFile(file.getAbsolutePath()));
		} catch (Exception ex) {
		}
		if (bmp != null) {
			setBitmap(bmp, file.getAbsolutePath());
			if (callback != null) callback.fireEvent(EventList.onSuccess);
		} else if (callback != null) {
			callback.fireEvent(EventList.onError);
		}
	}

	@Override
	public void onVideoPicked(Uri uri) {
	}

	@Override
	public void onAudioPicked(Uri uri) {
	}

	@Override
	public void onContactPicked(Uri uri) {
	}

	@Override
	public void onPickCancelled() {
		if (callback != null) callback.fireEvent(EventList.onError);
	}

	private boolean applySetting(String key, String value) {
		if (key.compareTo(KEY_USE_CAMERA) == 0) {
			useCamera = Boolean.parseBoolean(value);
		} else if (key.compareTo(KEY_USE_GALLERY) == 0) {
			useGallery = Boolean.parseBoolean(value);
		} else if (key.compareTo(KEY_CAMERA_STRING) == 0) {
			cameraText = value;
		} else if (key.compareTo(KEY_GALLERY_STRING) == 0) {
			galleryText = value;
		} else if (key.compareTo(KEY_MAX_WIDTH) == 0) {
			maxWidth = Integer.parseInt(value.trim());
		} else if (key.compareTo(KEY_MAX_HEIGHT) == 0) {
			maxHeight = Integer.parseInt(value.trim());
		} else {
			return false;
		}
		return true;
	}

	@Override
	public final void readPropertyNode(Node item) {
		NodeList list = item.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node l = list.item(i);
			if (l.getNodeName().compareTo("PROPERTY") == 0) {
				String key = l.getAttributes().getNamedItem("Name").getNodeValue();
				String value = l.getAttributes().getNamedItem("Value").getNodeValue();
				if (!applySetting(key, value)) {
					super.readPropertyNode(l);
				}
			}
		}
	}

	@Override
	public final boolean setProperty(String key, String value) {
		if (!super.setProperty(key, value)) {
			return applySetting(key, value);
		}
		return false;
	}

	@Override
	public final String getProperty(String key) {
		String value = super.getProperty(key);
		if (value == null) {
			if (key.compareTo(KEY_DATA) == 0) {
				value = path;
			} else if (key.compareTo(KEY_USE_CAMERA) == 0) {
				value = "" + useCamera;
			} else if (key.compareTo(KEY_USE_GALLERY) == 0) {
				value = "" + useGallery;
			} else if (key.compareTo(KEY_CAMERA_STRING) == 0) {
				value = cameraText;
			} else if (key.compareTo(KEY_GALLERY_STRING) == 0) {
				value = galleryText;
			} else if (key.compareTo(KEY_MAX_WIDTH) == 0) {
				value = "" + maxWidth;
			} else if (key.compareTo(KEY_MAX_HEIGHT) == 0) {
				value = "" + maxHeight;
			}
		}
		return value;
	}

	static final class ShowBitmapTask implements Runnable {
		final ImageElement owner;

		ShowBitmapTask(ImageElement owner) {
			this.owner = owner;
		}

		@Override
		public void run() {
			owner.imageView.setImageBitmap(owner.bitmap);
		}
	}

	/**
	 * Index 0 is the camera entry, any other the gallery.
	 */
	static final class SourceChoice implements ChoiceListener {
		final ImageElement owner;

		SourceChoice(ImageElement owner) {
			this.owner = owner;
		}

		@Override
		public void onChoice(int index, String label) {
			if (index == 0) {
				DynamicActivity.activityInstance.captureImage(owner);
			} else {
				DynamicActivity.activityInstance.requestStoragePick(owner);
			}
		}
	}
}
