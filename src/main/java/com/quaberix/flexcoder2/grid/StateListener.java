/*
 * Turns the grid's scroller flags on and off as cell events start, stop, pause, resume, refresh
 * and reset, choosing the scroller by the grid's orientation. Orientation values other than the
 * two constants change nothing.
 */
package com.quaberix.flexcoder2.grid;

import com.quaberix.flexcoder2.interfaces.CellListener;

final class StateListener implements CellListener
{
	final GridContainer owner;

	StateListener(GridContainer owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onStart()
	{
		// In horizontal mode, touches come back only after both enable (from onPause or onRefresh)
		// and setScaling(false) (from onReset) have run, since canTouch needs both flags clear.
		if (owner.orientation.contentEquals(GridContainer.HORIZONTAL))
		{
			owner.horizontalScroller.disable();
			owner.horizontalScroller.setScaling(true);
		}
		else if (owner.orientation.contentEquals(GridContainer.VERTICAL))
		{
			owner.horizontalScroller.setScaling(true);
			owner.verticalScroller.enable();
		}
	}

	@Override
	public final void onStop()
	{
		if (owner.orientation.contentEquals(GridContainer.VERTICAL))
		{
			owner.verticalScroller.enable();
		}
	}

	@Override
	public final void onResume()
	{
		if (owner.orientation.contentEquals(GridContainer.VERTICAL))
		{
			owner.verticalScroller.enable();
		}
	}

	@Override
	public final void onPause()
	{
		if (owner.orientation.contentEquals(GridContainer.HORIZONTAL))
		{
			owner.horizontalScroller.enable();
		}
	}

	@Override
	public final void onRefresh()
	{
		if (owner.orientation.contentEquals(GridContainer.HORIZONTAL))
		{
			owner.horizontalScroller.enable();
		}
	}

	@Override
	public final void onReset()
	{
		if (owner.orientation.contentEquals(GridContainer.HORIZONTAL))
		{
			owner.horizontalScroller.setScaling(false);
		}
		else if (owner.orientation.contentEquals(GridContainer.VERTICAL))
		{
			owner.horizontalScroller.setScaling(false);
		}
	}
}
