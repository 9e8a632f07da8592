/*
 * Snaps the grid to the item at its current scroll position after a scroll watch ends, but only
 * when auto-scroll is on and the grid is enabled.
 */
package com.quaberix.flexcoder2.grid;

final class ApplyScrollRunnable implements Runnable
{
	final ScrollWatcherTask owner;

	ApplyScrollRunnable(ScrollWatcherTask owner)
	{
		this.owner = owner;
	}

	public final void run()
	{
		if ((owner.owner.autoScroll) && (owner.owner.enabled))
		{
			owner.owner.setPage(owner.owner.getScrollIndex(), true);
		}
	}
}
