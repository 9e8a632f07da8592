/*
 * Vibrates the device for the number of milliseconds given as the bound Source value and always
 * returns null.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;
import android.os.Vibrator;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.InputBinding;

public final class VibrateAction extends Action
{
	// Bindable fields:
	private static String sourceKey = "Source";

	// Design Time
	
	public VibrateAction(Context context)
	{
		super(context, 0, Action.TYPE_VIBRATE);
	}

	// Run Time

	@Override
	public final String execute()
	{
		InputBinding sourceBinding;
		
		// Perform process
		try
		{
			sourceBinding = getInput(sourceKey);
			
			if(sourceBinding != null)
			{
				// Non-integer text such as "1.5" throws NumberFormatException, which is caught
				// below, so no vibration happens.
				int time = Integer.parseInt(sourceBinding.getDisplayValue());
				
				// The system service comes from the static activity instance, not from this
				// action's own context.
				Vibrator v = (Vibrator)DynamicActivity.activityInstance.getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(time);
			}
		}
		catch(Exception e) {}
		return null;
	}
}
