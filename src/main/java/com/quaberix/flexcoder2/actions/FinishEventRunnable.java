/*
 * Fires the owner's onFinish event when run; WebServiceLoader.onReturn posts it to the UI thread.
 */
package com.quaberix.flexcoder2.actions;

import com.quaberix.flexcoder2.items.EventList;

final class FinishEventRunnable implements Runnable
{
	final WebServiceLoader owner;
	FinishEventRunnable(WebServiceLoader owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void run()
	{
		owner.fireEvent(EventList.onFinish);
	}
}
