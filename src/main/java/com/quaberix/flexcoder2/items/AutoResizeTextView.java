package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text view of a label. When autoFitEnabled is set, the text size shrinks until the text fits the
 * view's bounds; the size given through setTextSize stays the upper limit.
 */
public class AutoResizeTextView extends TextView {
	private static final float MIN_TEXT_SIZE = 6;

	public boolean autoFitEnabled = false;
	private float maxTextSize;
	private boolean fitting = false;

	public AutoResizeTextView(Context context) {
		super(context);
		maxTextSize = getTextSize();
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		if (!fitting) {
			maxTextSize = getTextSize();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (autoFitEnabled) {
			fitText(right - left, bottom - top);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		if (autoFitEnabled) {
			requestLayout();
		}
	}

	/**
	 * Picks the largest size, down to MIN_TEXT_SIZE px, at which the text fits width x height.
	 */
	private void fitText(int width, int height) {
		int availWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int availHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
		CharSequence text = getText();
		if (availWidth <= 0 || availHeight <= 0 || text == null || text.length() == 0) {
			return;
		}
		TextPaint paint = new TextPaint(getPaint());
		float size = maxTextSize;
		while (size > MIN_TEXT_SIZE) {
			paint.setTextSize(size);
			StaticLayout layout = new StaticLayout(text, paint, availWidth, Layout.Alignment.ALIGN_NORMAL,
					getLineSpacingMultiplier(), getLineSpacingExtra(), true);
			if (layout.getHeight() <= availHeight) {
				break;
			}
			size -= 1;
		}
		if (size != getTextSize()) {
			fitting = true;
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			fitting = false;
		}
	}
}
