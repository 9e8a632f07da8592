package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.quaberix.flexcoder2.interfaces.CellListener;

/**
 * Image view of a picture widget with pinch zoom (1x to 4x) and panning while zoomed. The cell
 * listener (a grid holding the picture) is told when a touch starts, when a zoom starts, and
 * whether the image is still zoomed when the touch ends, so it can block its own scrolling.
 */
public class TouchImageView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private static final float TAP_SLOP = 20f;

	public boolean fillParent = false;

	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private CellListener cellListener;
	private ScaleType baseScaleType;
	private float scale = 1f;
	private float lastX;
	private float lastY;
	private boolean multiTouch;
	private float downX;
	private float downY;

	public TouchImageView(Context context) {
		super(context);
		baseScaleType = getScaleType();
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}

	public void setCellListener(CellListener listener) {
		cellListener = listener;
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		super.setScaleType(scaleType);
		if (scaleType != ScaleType.MATRIX) {
			baseScaleType = scaleType;
		}
	}

	/**
	 * Back to the unzoomed image (identity zoom).
	 */
	public void reset() {
		scale = 1f;
		matrix.reset();
		setScaleType(fillParent ? ScaleType.FIT_XY : baseScaleType);
	}

	/**
	 * Drops the image and the listener.
	 */
	public void release() {
		reset();
		cellListener = null;
		setImageDrawable(null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			multiTouch = false;
			downX = lastX;
			downY = lastY;
			if (cellListener != null) cellListener.onStart();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			multiTouch = true;
			if (cellListener != null) cellListener.onResume();
			break;
		case MotionEvent.ACTION_MOVE:
			if (scale > 1f && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				setImageMatrix(matrix);
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// the finger left on the screen goes on panning from where it is
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(remaining);
			lastY = event.getY(remaining);
			break;
		case MotionEvent.ACTION_UP:
			if (cellListener != null) {
				if (scale > 1f) {
					cellListener.onStop();
				} else {
					cellListener.onPause();
					cellListener.onReset();
				}
			}
			if (scale <= 1f && !multiTouch
					&& Math.abs(event.getX() - downX) < TAP_SLOP && Math.abs(event.getY() - downY) < TAP_SLOP
					&& getParent() instanceof android.view.View) {
				// a plain tap stays a click on the widget holding the image
				android.view.View holder = (android.view.View) getParent();
				if (holder.isClickable()) holder.performClick();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (cellListener != null) {
				cellListener.onRefresh();
				cellListener.onReset();
			}
			break;
		}
		return true;
	}

	private final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			if (getScaleType() != ScaleType.MATRIX) {
				matrix.set(getImageMatrix());
				TouchImageView.super.setScaleType(ScaleType.MATRIX);
			}
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float factor = detector.getScaleFactor();
			float newScale = scale * factor;
			if (newScale > MAX_SCALE) {
				factor = MAX_SCALE / scale;
				newScale = MAX_SCALE;
			}
			if (newScale <= 1f) {
				reset();
				return true;
			}
			scale = newScale;
			matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
			setImageMatrix(matrix);
			return true;
		}
	}
}
