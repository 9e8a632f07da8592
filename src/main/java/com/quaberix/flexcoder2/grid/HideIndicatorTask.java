/*
 * Hides the grid's loading bar, but only while the grid reports it is loading more and the bar
 * exists.
 */
package com.quaberix.flexcoder2.grid;

import android.view.View;

final class HideIndicatorTask implements Runnable
{
	final GridContainer owner;

	HideIndicatorTask(GridContainer owner)
	{
		this.owner = owner;
	}

	public final void run()
	{
		if ((owner.isLoadingMore()) && (owner.loadingBar != null))
		{
			owner.loadingBar.setVisibility(View.GONE);
		}
	}
}
