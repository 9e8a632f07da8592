// Plain stand-in for a page view of the native PDF viewer library (not served): a placeholder that
// shows the page number in place of the rendered page.
package com.artifex.mupdf;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class MuPDFPageView extends TextView {
	private final String label;

	public MuPDFPageView(Context context, int page, int count) {
		super(context);
		label = "PDF " + (page + 1) + " / " + count;
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.WHITE);
		setText(label);
	}

	/** The page view is no longer used. */
	public void releaseResources() {
		setText("");
	}

	/** The page has settled in view. */
	public void addHq() {
		setText(label);
	}

	/** The page has moved away. */
	public void removeHq() {
	}
}
