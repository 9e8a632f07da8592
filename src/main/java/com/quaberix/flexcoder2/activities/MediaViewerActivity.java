/*
 * Builds the whole screen in code: a black vertical layout with the image filling the height above
 * a row of two equal-width buttons. An accepted file goes back through DynamicActivity's shared
 * activityInstance instead of result data, so the caller reads captureFile after RESULT_OK.
 */
package com.quaberix.flexcoder2.activities;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

/**
 * Shows the picked image named by the "url" extra. The control button accepts it: the file
 * becomes the activity's capture file and the viewer returns RESULT_OK, so the media callback
 * gets the file. The close button returns without a result.
 */
public final class MediaViewerActivity extends Activity {

	private String url;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle extras = getIntent().getExtras();
		// With no extras or no url, the image stays empty and the control button only finishes.
		this.url = extras != null ? extras.getString("url") : null;

		final LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.BLACK);

		final ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (this.url != null) {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode reads only the image bounds, which lets inSampleSize be chosen
			// before the full bitmap is loaded.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(this.url, options);
			final int size = getResources().getDisplayMetrics().widthPixels;
			// The screen width serves as both target width and height; Math.max keeps the sample
			// size at 1 or more whatever the helper returns.
			options.inSampleSize = Math.max(1, com.quaberix.flexcoder2.managers.AppUtils.calculateInSampleSize(options, size, size));
			options.inJustDecodeBounds = false;
			// If the file cannot be decoded, decodeFile returns null and the view simply shows
			// nothing.
			imageView.setImageBitmap(BitmapFactory.decodeFile(this.url, options));
		}
		// Height 0 with weight 1 gives the image all the height the button row leaves.
		layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

		final LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.CENTER);
		final Button closeButton = new Button(this);
		closeButton.setText("Kapat");
		closeButton.setOnClickListener(new MediaViewerCloseListener(this));
		final Button controlButton = new Button(this);
		controlButton.setText("Gönder");
		controlButton.setOnClickListener(new MediaControlClickListener(this));
		buttons.addView(closeButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		buttons.addView(controlButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		layout.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(layout);
	}

	final void onControlClick() {
		// RESULT_OK is set only when both checks pass; otherwise finish returns the default
		// RESULT_CANCELED.
		if (this.url != null && DynamicActivity.activityInstance != null) {
			DynamicActivity.activityInstance.captureFile = new File(this.url);
			setResult(RESULT_OK);
		}
		finish();
	}
}
