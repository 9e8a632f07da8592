/*
 * Recomputes, rebuilds and lays out the grid cells, then restores the active item: a locked grid
 * is paged without animation, and an unlocked one is re-indexed. Finally it refreshes the cells at
 * the scroll offsets read before layout.
 */
package com.quaberix.flexcoder2.grid;

import com.quaberix.flexcoder2.tools.Logger;

final class ReloadRunnable implements Runnable
{
	final GridContainer owner;

	ReloadRunnable(GridContainer owner)
	{
		this.owner = owner;
	}

	public final void run()
	{
		owner.calculateCellSize();

		owner.rebuildCells();

		int scrollX = owner.horizontalScroller.getScrollX();
		int scrollY = owner.verticalScroller.getScrollY();

		Logger.debug(GridContainer.class.getName(), "loadWithTable", "scrollX = " + scrollX + ", scrollY = " + scrollY, 0);

		owner.layoutCells();

		if (owner.locked)
		{
			owner.setPage(owner.activeIndex, false);
		}
		else
		{
			owner.setIndexAndRefresh(owner.activeIndex);
		}

		owner.updateCellsAt(scrollX, scrollY);
	}
}
