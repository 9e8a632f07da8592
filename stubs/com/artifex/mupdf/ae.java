// Plain stand-in for a page view of the native PDF viewer library (not served): a placeholder that
// shows the page number in place of the rendered page. c() = page settled in view, d() = page moved
// away, b() = page view no longer used.
package com.artifex.mupdf;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class ae extends TextView {
	private final String label;

	public ae(Context context, int page, int count) {
		super(context);
		label = "PDF " + (page + 1) + " / " + count;
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.WHITE);
		setText(label);
	}

	public void b() {
		setText("");
	}

	public void c() {
		setText(label);
	}

	public void d() {
	}
}
