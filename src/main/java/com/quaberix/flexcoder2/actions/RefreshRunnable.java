package com.quaberix.flexcoder2.actions;

import com.quaberix.flexcoder2.items.EventList;

/**
 * Fires the owner's onFinish. WebServiceLoader.onReturn posts it to the UI thread.
 */
final class RefreshRunnable implements Runnable
{
	final WebServiceLoader owner;
	RefreshRunnable(WebServiceLoader i)
	{
		owner = i;
	}
	
	@Override
	public final void run()
	{
		owner.fireEvent(EventList.onFinish);
	}
}
