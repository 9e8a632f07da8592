/*
 * Vertical scroller of the grid that records its offset and direction and keeps the active item
 * refreshed while scrolling. It also posts cell refreshes and load-more requests. On release it
 * starts a ScrollWatcherTask or, in smooth mode, moves the active index by a page of cells.
 */
package com.quaberix.flexcoder2.grid;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.tools.Logger;

final class VerticalTreeScroll extends ScrollView
{
	final GridContainer owner;
	
	public VerticalTreeScroll(GridContainer gridContainer, Context context)
	{
		super(context);
		this.owner = gridContainer;
	}

	public int scrollY = 0;
	int scrollDelta = 0;
	
	private boolean disabled = false;
	
	public final void enable()
	{
		this.disabled = false;
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent ev)
	{
		boolean handled = false;
		if (!this.disabled)
		{
			try
			{
				handled = super.onInterceptTouchEvent(ev);
				return handled;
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
		this.scrollY = t;

		// Moves of 2 px or less keep the last direction.
		if (Math.abs(oldt - t) > 2)
		{
			this.scrollDelta = (t - oldt);
		}

		
		// An unlocked grid re-applies its active index on every scroll change.
		if (!owner.locked)
		{
			owner.setIndexAndRefresh(owner.activeIndex);
		}
		

		if (oldt <= owner.totalHeight)
		{
			DynamicActivity.activityInstance.runOnUiThread(new ScrollToOffsetTask(this));
		}
		if (owner.isLoadingMore())
		{
			// Example: with totalHeight 2000 and a 500 px tall view, more items are requested from
			// offset 1500 onward, while isLoadingMore reports true.
			if (t >= owner.totalHeight - getHeight())
			{
				DynamicActivity.activityInstance.runOnUiThread(new LoadMoreRunnable(this));
			}
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent ev)
	{
		// Unlike the horizontal scroller, the grid's own enabled flag is checked before this
		// view's disabled flag, so a disabled grid always consumes the touch.
		if (!owner.enabled)
		{
			return true;
		}
		
		if (disabled)
		{
			return false;
		}

		if (owner.scrollWatcher != null)
		{
			owner.scrollWatcher.cancel(true);
			owner.scrollWatcher = null;
		}

		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{
				this.scrollDelta = 0;
				break;
			}
			case MotionEvent.ACTION_UP:
			{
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
					if (this.scrollDelta > 0)
					{
						// Example: computeHeight() 500, cellSpaceH 10 and cellHeight 100 give 510
						// / 110 = 4, so the active index moves by 4 in the scroll direction. A
						// zero delta leaves the index alone, but the release is still consumed.
						int height = owner.computeHeight() + owner.cellSpaceH;
						int cellFullHeight = owner.cellSpaceH + owner.cellHeight;
						owner.setPage(owner.activeIndex + height / cellFullHeight, true);
					}
					else if (this.scrollDelta < 0)
					{
						int height = owner.computeHeight() + owner.cellSpaceH;
						int cellFullHeight = owner.cellSpaceH + owner.cellHeight;
						owner.setPage(owner.activeIndex - height / cellFullHeight, true);
					}
					Logger.debug(GridContainer.class.getName() + "$MyVerticalScrollView", "onTouchEvent", "dif = " + this.scrollDelta + ", focusedGroupIndex = " + owner.activeIndex, 0);
					this.scrollDelta = 0;
					return true;
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
