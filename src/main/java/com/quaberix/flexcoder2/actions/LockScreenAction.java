/*
 * Locks the screen through the current DynamicActivity when the action executes.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.Action;

public final class LockScreenAction extends Action
{
	public LockScreenAction(Context iContext)
	{
		super(iContext, 0, TYPE_LOCK_SCREEN);
	}
	
	@Override
	public final String execute()
	{
		// Any exception, including one from a null activityInstance, is printed rather than
		// thrown, and execute returns null either way.
		try
		{
			DynamicActivity.activityInstance.lockScreen();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return null;
	}
	
	@Override
	public final String toString()
	{
		// An empty display name falls back to the inherited toString.
		String cp = this.displayName;
		return (cp.compareTo("")==0)?super.toString():cp;
	}
}
