// Plain stand-in for the page reader view of the native PDF viewer library (not served). It shows
// one page view of its adapter at a time, filling the view; a horizontal fling turns the page.
// b(int) = show page. Hooks for subclasses: a(int) = moved to a page, a(int, View) = page view set
// up, a(View) = page view settled in view, b(View) = page view moved away, c(View) = page view no
// longer used.
package com.artifex.mupdf;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

public class at extends AdapterView<Adapter> implements GestureDetector.OnGestureListener,
		ScaleGestureDetector.OnScaleGestureListener {
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleGestureDetector;
	private Adapter adapter;
	private View current;
	private int page = -1;

	public at(Context context, as mode) {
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
		b(position);
	}

	public void b(int index) {
		if (adapter == null || index < 0 || index >= adapter.getCount())
			return;
		dropCurrent();
		page = index;
		View view = adapter.getView(index, null, this);
		a(index);
		a(index, view);
		addViewInLayout(view, 0, generateDefaultLayoutParams(), true);
		current = view;
		requestLayout();
		a(view);
	}

	private void dropCurrent() {
		if (current != null) {
			View old = current;
			current = null;
			b(old);
			c(old);
			removeViewInLayout(old);
			requestLayout();
		}
	}

	protected void a(int index) {
	}

	protected void a(int index, View view) {
	}

	protected void a(View view) {
	}

	protected void b(View view) {
	}

	protected void c(View view) {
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
		b(velocityX < 0 ? page + 1 : page - 1);
		return true;
	}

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
