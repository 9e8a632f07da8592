/*
 * Holds a blackboard's pen size, pen colour and background colour, which its full-size DrawingView
 * reads back through the getters. Settings come from XML PROPERTY nodes or setProperty and pass
 * through applySetting, which stores the value and posts a StyleTask so the view restyles on the
 * UI thread. redraw posts a ClearTask in the same way, and getProperty answers the pen keys and
 * renders the pad's current picture for Data.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.datasource.Base64;

import java.io.ByteArrayOutputStream;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Blackboard widget: a freehand drawing pad (DrawingView) with pen size, pen colour and
 * background colour from its properties. The Refresh action wipes it; Data gives the drawing as
 * a Base64 PNG.
 */
public final class BlackboardItem extends WidgetBase {
	private int backgroundColor = Color.WHITE;
	private int strokeColor = Color.BLACK;
	private float strokeWidth = 5;
	DrawingView drawingView;

	public BlackboardItem(Context context, PageView parent, int id) {
		super(context, parent, id);
		type = TYPE_BLACKBOARD;
		drawingView = new DrawingView(context, this);
		addView(drawingView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	public final int getBackgroundColor() {
		return backgroundColor;
	}

	public final int getStrokeColor() {
		return strokeColor;
	}

	public final float getStrokeWidth() {
		return strokeWidth;
	}

	/**
	 * Wipes the drawing.
	 */
	public final void redraw() {
		DynamicActivity.activityInstance.runOnUiThread(new ClearTask(this));
	}

	/**
	 * "#rrggbb", "rrggbb" or a colour name; anything else keeps the old colour.
	 */
	private static int parseColor(String value, int old) {
		try {
			// The "#" form is tried first, so "ff0000" becomes "#ff0000". A name such as "red"
			// fails that and is retried as given.
			return Color.parseColor(value.startsWith("#") ? value : "#" + value);
		} catch (Exception ex) {
			try {
				return Color.parseColor(value);
			} catch (Exception ex2) {
				return old;
			}
		}
	}

	private boolean applySetting(String key, String value) {
		if (key.compareTo(KEY_PEN_SIZE) == 0) {
			try {
				// A value that does not parse keeps the old width, but the key still counts as
				// handled and the view is still restyled.
				strokeWidth = Float.parseFloat(value);
			} catch (Exception ex) {
			}
		} else if (key.compareTo(KEY_PEN_TEXT_COLOR) == 0) {
			strokeColor = parseColor(value, strokeColor);
		} else if (key.compareTo(KEY_BACKGROUND_COLOR) == 0) {
			backgroundColor = parseColor(value, backgroundColor);
		} else {
			return false;
		}
		// Runs for each recognised key, even when the value was rejected, because these setters
		// may be called off the UI thread.
		DynamicActivity.activityInstance.runOnUiThread(new StyleTask(this));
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
				// Each PROPERTY node that names another key is handed alone to the base reader.
				if (!applySetting(key, value)) {
					super.readPropertyNode(l);
				}
			}
		}
	}

	@Override
	public final boolean setProperty(String key, String value) {
		// Only keys the base class rejects reach applySetting, and its result is returned.
		if (!super.setProperty(key, value)) {
			return applySetting(key, value);
		}
		return false;
	}

	@Override
	public final String getProperty(String key) {
		String value = super.getProperty(key);
		if (value == null) {
			if (key.compareTo(KEY_PEN_SIZE) == 0) {
				value = "" + strokeWidth;
			} else if (key.compareTo(KEY_PEN_TEXT_COLOR) == 0) {
				// The alpha byte is masked off, so 0xff336699 gives "#336699".
				value = String.format("#%06x", strokeColor & 0xffffff);
			} else if (key.compareTo(KEY_BACKGROUND_COLOR) == 0) {
				value = String.format("#%06x", backgroundColor & 0xffffff);
			} else if (key.compareTo(KEY_DATA) == 0) {
				value = getDrawingBase64();
			}
		}
		return value;
	}

	/**
	 * The pad's picture as a Base64 PNG; "" before it has been laid out.
	 */
	private String getDrawingBase64() {
		int w = drawingView.getWidth();
		int h = drawingView.getHeight();
		if (w <= 0 || h <= 0) return "";
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Draws the view's current strokes and background into an offscreen bitmap of the same
		// size.
		drawingView.draw(new android.graphics.Canvas(bitmap));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return new String(Base64.encode(out.toByteArray()));
	}

	static final class ClearTask implements Runnable {
		final BlackboardItem owner;

		ClearTask(BlackboardItem owner) {
			this.owner = owner;
		}

		@Override
		public void run() {
			owner.drawingView.clearPath();
		}
	}

	static final class StyleTask implements Runnable {
		final BlackboardItem owner;

		StyleTask(BlackboardItem owner) {
			this.owner = owner;
		}

		@Override
		public void run() {
			owner.drawingView.refreshStyle();
		}
	}
}
