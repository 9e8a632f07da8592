/*
 * Asks the grid that owns the given vertical scroller to load more items; it is posted to the UI
 * thread.
 */
package com.quaberix.flexcoder2.grid;

final class LoadMoreRunnable  implements Runnable
{
	final VerticalTreeScroll owner;

	LoadMoreRunnable(VerticalTreeScroll owner)
	{
		this.owner = owner;
	}

	public final void run()
	{
		owner.owner.loadMore();
	}
}
