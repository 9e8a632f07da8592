/*
 * Refreshes the grid's cells for the vertical scroller's last offset, with the horizontal offset
 * fixed at 0.
 */
package com.quaberix.flexcoder2.grid;

final class ScrollToOffsetTask implements Runnable
{
	final VerticalTreeScroll owner;

	ScrollToOffsetTask(VerticalTreeScroll owner)
	{
		this.owner = owner;
	}

	public final void run()
	{
		owner.owner.updateCellsAt(0, owner.scrollY);
	}
}
