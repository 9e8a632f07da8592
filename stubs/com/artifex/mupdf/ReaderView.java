// Plain stand-in for the page reader view of the native PDF viewer library (not served). It shows
// one page view of its adapter at a time, filling the view; a horizontal fling turns the page.
// Hooks for subclasses: onMoveToChild = moved to a page, onChildSetup = page view set up, onSettle =
// page view settled in view, onUnsettle = page view moved away, onNotInUse = page view no longer
// used.
package com.artifex.mupdf;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

public class ReaderView extends AdapterView<Adapter> implements GestureDetector.OnGestureListener,
		ScaleGestureDetector.OnScaleGestureListener {
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleGestureDetector;
	private Adapter adapter;
	private View current;
	private int page = -1;

	public ReaderView(Context context, PageFitMode mode) {
		super(context);
		gestureDetector = new GestureDetector(context, this);
		scaleGestureDetector = new ScaleGestureDetector(context, this);
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		dropCurrent();
		page = -1;
	}

	@Override
	public View getSelectedView() {
		return current;
	}

	@Override
	public void setSelection(int position) {
		setDisplayedViewIndex(position);
	}

	public void setDisplayedViewIndex(int index) {
		if (adapter == null || index < 0 || index >= adapter.getCount())
			return;
		dropCurrent();
		page = index;
		View view = adapter.getView(index, null, this);
		onMoveToChild(index);
		onChildSetup(index, view);
		addViewInLayout(view, 0, generateDefaultLayoutParams(), true);
		current = view;
		requestLayout();
		onSettle(view);
	}

	private void dropCurrent() {
		if (current != null) {
			View old = current;
			current = null;
			onUnsettle(old);
			onNotInUse(old);
			removeViewInLayout(old);
			requestLayout();
		}
	}

	protected void onMoveToChild(int index) {
	}

	protected void onChildSetup(int index, View view) {
	}

	protected void onSettle(View view) {
	}

	protected void onUnsettle(View view) {
	}

	protected void onNotInUse(View view) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (current != null)
			current.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (current != null)
			current.layout(0, 0, right - left, bottom - top);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleGestureDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Returns false and moves nothing, so a drag never pans the page in this stub, unlike MuPDF's
	 * ReaderView, which scrolls its page views.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (Math.abs(velocityX) <= Math.abs(velocityY))
			return false;
		setDisplayedViewIndex(velocityX < 0 ? page + 1 : page - 1);
		return true;
	}

	/**
	 * Returns false and changes nothing, so a pinch never zooms in this stub, unlike MuPDF's
	 * ReaderView, which scales the displayed page.
	 */
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		return false;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}
}
