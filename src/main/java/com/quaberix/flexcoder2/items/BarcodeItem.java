package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.interfaces.ActivityCallback;

import java.io.File;

/**
 * Barcode widget. A tap opens the camera; the barcode or QR code in the photo is read (zxing)
 * and On Capture Barcode fires. Data gives the text read, "" when none was found.
 */
public final class BarcodeItem extends WidgetBase implements ActivityCallback {
	public String barcodeText = "";

	public BarcodeItem(Context context, PageView parent, int id) {
		super(context, parent, id);
		type = TYPE_BARCODE;
		setOnClickListener(new CaptureClickListener(this));
	}

	/**
	 * The text of the first barcode found in the bitmap, null when there is none.
	 */
	static String decode(Bitmap bitmap) {
		if (bitmap == null) return null;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		try {
			Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
			return result.getText();
		} catch (Exception ex) {
			return null;
		}
	}

	@Override
	public void onFileSelected(File file, boolean isImage) {
		String text = null;
		try {
			text = decode(BitmapFactory.decodeFile(file.getAbsolutePath()));
		} catch (Exception ex) {
		}
		if (text != null) {
			barcodeText = text;
			fireEvent(EventList.onCaptureBarcode);
		} else {
			fireEvent(EventList.onError);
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
	}

	@Override
	public final String getProperty(String key) {
		String value = super.getProperty(key);
		if (value == null && key.compareTo(KEY_DATA) == 0) {
			value = barcodeText;
		}
		return value;
	}

	static final class CaptureClickListener implements View.OnClickListener {
		final BarcodeItem owner;

		CaptureClickListener(BarcodeItem owner) {
			this.owner = owner;
		}

		@Override
		public void onClick(View v) {
			owner.onSelect();
			DynamicActivity.activityInstance.captureImage(owner);
		}
	}
}
