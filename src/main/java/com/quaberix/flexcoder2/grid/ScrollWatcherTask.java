/*
 * Polls the grid's scroll offset in the background. Once the offset stops changing, it has the
 * grid snap to the item at that position through ApplyScrollRunnable on the UI thread.
 */
package com.quaberix.flexcoder2.grid;

import android.os.AsyncTask;

import com.quaberix.flexcoder2.activities.DynamicActivity;

final class ScrollWatcherTask extends AsyncTask
{
	final GridContainer owner;

	/**
	 * Starts far from any real offset, so the first read never counts as stopped.
	 */
	int lastX = -100000;
	int lastY = -100000;

	ScrollWatcherTask(GridContainer owner)
	{
		this.owner = owner;
	}

	private Integer watchScroll()
	{
		while (true)
		{
			int y = 0;
			int x = 0;
			if (owner.orientation.compareTo(GridContainer.VERTICAL) == 0)
			{
				y = owner.verticalScroller.getScrollY();
			}
			else
			{
				x = owner.horizontalScroller.getScrollX();
			}

			// Scrolling counts as stopped when two reads 100 ms apart match. Only the axis for the
			// grid's orientation is read, and the other stays 0.
			if ((x == this.lastX) && (y == this.lastY))
			{
				return Integer.valueOf(this.lastX);
			}

			this.lastX = x;
			this.lastY = y;
			try
			{
				Thread.sleep(100L);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	protected final Object doInBackground(Object[] params)
	{
		return watchScroll();
	}

	protected final void onPostExecute(Object result)
	{
		DynamicActivity.activityInstance.runOnUiThread(new ApplyScrollRunnable(this));
	}
}
