/*
 * Refreshes the grid's cells for the current offsets of both scrollers, so the visible cells match
 * where the user is.
 */
package com.quaberix.flexcoder2.grid;

final class ScrollRestoreRunnable implements Runnable
{
	final GridContainer owner;

	ScrollRestoreRunnable(GridContainer owner)
	{
		this.owner = owner;
	}

	public final void run()
	{
		int scrollX = owner.horizontalScroller.getScrollX();
		int scrollY = owner.verticalScroller.getScrollY();
		owner.updateCellsAt(scrollX, scrollY);
	}
}
