/*
 * Shares the package-private rotation field with RotateTask, which changes it on the timer thread,
 * while dispatchDraw reads it each time the view is drawn.
 */
package com.quaberix.flexcoder2.grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.quaberix.flexcoder2.activities.DrawableIds;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Spins the spinner drawable around the view's centre, turning it 30 degrees every 80 ms through
 * RotateTask on a Timer thread, which ends when the view leaves its window.
 */
public final class SpinnerView extends View
{
	/**
	 * Angle in degrees, growing by 30 per tick without wrapping; canvas.rotate accepts any value.
	 */
	int rotation = 0;
	private Bitmap bitmap;
	private int bitmapWidth = 0;
	private int bitmapHeight = 0;
	
	/**
	 * Set in onLayout and used to find the centre for drawing.
	 */
	private int viewWidth = 0;
	private int viewHeight = 0;
	
	Timer timer = new Timer();
	TimerTask task = new RotateTask(this);
	
	public SpinnerView(Context context)
	{
		super(context);
		setBackgroundColor(Color.TRANSPARENT);
		
		bitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.spinner);
		// If the drawable fails to decode, nothing is drawn, though the timer still ticks.
		if (bitmap != null)
		{
			bitmapWidth = bitmap.getWidth();
			bitmapHeight = bitmap.getHeight();
			getBackground().setBounds(0, 0, bitmapWidth, bitmapHeight);
			setMeasuredDimension(bitmapWidth, bitmapHeight);
		}
		timer.schedule(task, 80, 80);
	}
	
	@Override
	protected final void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Shown again after onDetachedFromWindow: a new timer takes up the spinning.
		if (timer == null)
		{
			timer = new Timer();
			task = new RotateTask(this);
			timer.schedule(task, 80, 80);
		}
	}
	
	@Override
	protected final void onDetachedFromWindow()
	{
		timer.cancel();
		// A cancelled java.util.Timer and its TimerTask cannot be scheduled again, so the timer is
		// set to null, which is the signal onAttachedToWindow checks for.
		timer = null;
		super.onDetachedFromWindow();
	}
	
	protected final void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		this.viewWidth = (right - left);
		this.viewHeight = (bottom - top);
		
		super.onLayout(changed, left, top, right, bottom);
	}
	
	@Override
	protected final void dispatchDraw(Canvas canvas)
	{
		if (bitmap != null)
		{
			canvas.save();
			// Example: a 100 x 100 view with a 40 x 40 bitmap moves the origin to (50, 50) and
			// draws at (-20, -20), so the bitmap spans 30 to 70 and turns about its own centre.
			canvas.translate(this.viewWidth / 2, this.viewHeight / 2);
			canvas.rotate(rotation);
			canvas.drawBitmap(bitmap, -this.bitmapWidth / 2, -this.bitmapHeight / 2, null);
			canvas.restore();
		}
		super.dispatchDraw(canvas);
	}
	
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
