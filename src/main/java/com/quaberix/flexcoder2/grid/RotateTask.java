/*
 * Advances the SpinnerView angle by 30 degrees on each timer tick.
 */
package com.quaberix.flexcoder2.grid;

import java.util.TimerTask;

final class RotateTask extends TimerTask
{
	final SpinnerView view;

	RotateTask(SpinnerView view)
	{
		this.view = view;
	}

	public final void run()
	{
		view.rotation += 30;
	}
}
