/*
 * Runs the owner's applyStyle on the UI thread and drops any exception it throws.
 */
package com.quaberix.flexcoder2.items;

final class UpdateInputRunnable implements Runnable
{
	final TextItem owner;
	UpdateInputRunnable(TextItem outer)
	{
		this.owner = outer;
	}
	
	@Override
	public final void run()
	{
		try
		{
			this.owner.applyStyle();
		}
		catch (Exception e)
		{
		}
	}
}
