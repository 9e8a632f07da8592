/*
 * Starts an HTTP load through AppDataLoader and turns its ResponseListener callbacks into this
 * action's events. execute fires onHttpConnect, hands the action to the loader and returns null at
 * once. The result arrives later as onReturn or onError, and the payload bytes and the certificate
 * flag are dropped.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.interfaces.ResponseListener;
import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.EventList;
import com.quaberix.flexcoder2.managers.AppDataLoader;

public final class HttpRequestAction extends Action implements ResponseListener
{
	// Design Time
	
	public HttpRequestAction(Context context)
	{
		super(context, 0, Action.TYPE_HTTP_REQUEST);
	}
	
	// Run Time
	
	@Override
	public final String execute()
	{
		try
		{
			this.fireEvent(EventList.onHttpConnect);
			
			// The returned instance is discarded, because load is static and takes this action as
			// its listener.
			AppDataLoader.getInstance();
			AppDataLoader.load(this);
		}
		catch(Exception e)
		{
			// Failures while firing or loading are only printed, and no onError event is fired for
			// them.
			e.printStackTrace();
		}
		
		return null;
	}
	
	// Event Methods
	
	@Override
	public final void registerListeners()
	{
		// onHttpConnect
		EventList httpConnectHandler = new EventList(itemContext, EventList.onHttpConnect);
		this.events.add(httpConnectHandler);
		
		// onReturn
		EventList returnHandler = new EventList(itemContext, EventList.onReturn);
		this.events.add(returnHandler);
		
		// onError
		EventList faultHandler = new EventList(itemContext, EventList.onError);
		this.events.add(faultHandler);
	}
	
	@Override
	public final void onError(Exception e, boolean isCertificateError)
	{
		this.fireEvent(EventList.onError);
	}

	@Override
	public final void onHttpConnect(String status)
	{
		this.fireEvent(EventList.onHttpConnect);
	}

	@Override
	public final void onReturn(byte[] data)
	{
		this.fireEvent(EventList.onReturn);
	}
	
	@Override
	public final String toString()
	{
		String returnValue = this.displayName;
		
		// An empty display name falls back to the inherited text.
		if(returnValue.compareTo("") == 0)
		{
			returnValue = super.toString();
		}
		
		return returnValue;
	}
}
