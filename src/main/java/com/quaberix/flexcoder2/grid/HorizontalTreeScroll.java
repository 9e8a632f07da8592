/*
 * Horizontal scroller of the grid that tracks its offset and direction and refreshes the visible
 * cells as it moves. On finger release it either starts a ScrollWatcherTask to snap once scrolling
 * stops or, in smooth mode, jumps a page of cells at once. Touches are ignored while disabled,
 * while scaling, or with more than one finger, and StateListener toggles those flags.
 */
package com.quaberix.flexcoder2.grid;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.quaberix.flexcoder2.tools.ExceptionUtils;
import com.quaberix.flexcoder2.tools.Logger;

final class HorizontalTreeScroll  extends HorizontalScrollView
{	
	final GridContainer owner;
	
	public int scrollX = 0;
	int scrollDelta = 0;
	
	/**
	 * Both flags must be false for canTouch to pass.
	 */
	private boolean disabled = false;
	private boolean scaling = false;
	
	PointF touchDown = new PointF();
	
	public HorizontalTreeScroll(GridContainer gridContainer, Context context)
	{
		super(context);
		this.owner = gridContainer;
	}

	private boolean canTouch(MotionEvent ev)
	{
		Log.i("ontouch", "mIsDisable : " + disabled + " isScaling : " + scaling);
		return !this.disabled && !this.scaling && ev.getPointerCount() <= 1;
	}

	public final void disable()
	{
		this.disabled = true;
	}

	public final void setScaling(boolean value)
	{
		this.scaling = value;
	}

	public final void enable()
	{
		this.disabled = false;
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent ev)
	{
		boolean canIntercept = canTouch(ev);
		Log.e("ontouch control","" + canIntercept);
		
		boolean handled = false;
		if (canIntercept)
		{
			try
			{
				// Exceptions from the default interception are swallowed and count as not
				// intercepted.
				handled = super.onInterceptTouchEvent(ev);
			}
			catch (Exception err)
			{
			}
		}
		return handled;
	}

	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		if (changed)
		{
			owner.refreshPosition();
		}
	}

	@Override
	protected final void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		this.scrollX = l;

		// Moves of 2 px or less keep the last direction, so a small jitter at release does not
		// flip the page direction.
		if (Math.abs(oldl - l) > 2)
		{
			this.scrollDelta = (l - oldl);
		}

		// Cells are refreshed only while the previous offset lies within the grid's totalWidth.
		if (oldl <= owner.totalWidth)
		{
			owner.updateCellsAt(this.scrollX, 0);
		}

		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent ev)
	{
		// Returning false passes the event on, while a disabled grid returns true, which eats the
		// touch without scrolling.
		if (!canTouch(ev))
		{
			return false;
		}
		
		if (!owner.enabled)
		{
			return true;
		}
		
		Log.i("ontouch","TREE ON TOUCH");
		
		int action = ev.getAction();
		// Any pending watcher is cancelled on every event, so a new touch stops a snap in
		// progress.
		if (owner.scrollWatcher != null)
		{
			owner.scrollWatcher.cancel(true);
			owner.scrollWatcher = null;
		}
		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
				touchDown.set(ev.getX(), ev.getY());
				this.scrollDelta = 0;
				break;
			case MotionEvent.ACTION_UP:
				if (owner.autoScroll && !owner.smoothScroll)
				{
					if (owner.scrollWatcher == null)
					{
						owner.scrollWatcher = new ScrollWatcherTask(owner);
					}
					owner.scrollWatcher.execute(new String[0]);
				}
				if (owner.smoothScroll)
				{
					try
					{
						// Example: cellWidth 100, cellSpaceW 10 and computeWidth() 320 give 110
						// and 330, so cellsPerPage is 3 and activeIndex 4 is on page 1. A positive
						// delta then gives 6, plus 2 for Right or 1 for Center; a negative delta
						// gives 0 plus the same shift. If the width fits no cell, cellsPerPage is
						// 0 and the division throws; the catch logs it, and default scrolling
						// handles the event.
						int cellFullWidth = owner.cellSpaceW + owner.cellWidth;
						int width = owner.computeWidth() + owner.cellSpaceW;
						int cellsPerPage = width / cellFullWidth;
						int page = owner.activeIndex / cellsPerPage;
	
						int newIndex = 0;
						if (this.scrollDelta > 0)
						{
							newIndex = (page * cellsPerPage + cellsPerPage);
							if (owner.columnAlign.compareTo("Right") == 0)
							{
								newIndex = (newIndex + (cellsPerPage - 1));
							}
							else if (owner.columnAlign.compareTo("Center") == 0)
							{
								newIndex = (newIndex + cellsPerPage / 2);
							}
						}
						else if (this.scrollDelta < 0)
						{
							newIndex = (page * cellsPerPage - cellsPerPage);
							if (owner.columnAlign.compareTo("Right") == 0)
							{
								newIndex = (newIndex + (cellsPerPage - 1));
							}
							else if (owner.columnAlign.compareTo("Center") == 0)
							{
								newIndex = (newIndex + cellsPerPage / 2);
							}
						}
						Logger.debug(GridContainer.class.getName() + "$MyHorizontalScrollView", "onTouchEvent", "dif = " + this.scrollDelta + ", newIndex = " + newIndex, 0);
						// Keeps the target within the item range, 0 to size - 1.
						if (newIndex < 0)
						{
							newIndex = 0;
						}
						else if (newIndex >= owner.items.size())
						{
							newIndex = owner.items.size() - 1;
						}
						// A jump needs a direction and more than 5 px of horizontal finger travel
						// since the down point, but the release is consumed either way.
						if ((this.scrollDelta != 0) && (Math.abs(ev.getX() - touchDown.x) > 5))
						{
							owner.setPage(newIndex, true);
						}
						this.scrollDelta = 0;
						return true;
					}
					catch (Exception e)
					{
						Logger.debug(GridContainer.class.getName() + "$MyHorizontalScrollView", "onTouchEvent", ExceptionUtils.convertToString(e), 0);
					}
				}
				break;
			default:
				// When no down point has been recorded, the first other event supplies the
				// reference point for the 5 px test.
				if (touchDown.x == 0 && touchDown.y == 0)
				{
					touchDown.set(ev.getX(), ev.getY());
				}
			}
		try
		{
			return super.onTouchEvent(ev);
		}
		catch (Exception e)
		{
			Logger.debug(GridContainer.class.getName() + "$MyHorizontalScrollView", "onTouchEvent", ExceptionUtils.convertToString(e), 0);
		}
		return false;
	}
}
