/*
 * Reads the Point Start and Point Stop bindings as text and returns the string form of what
 * AppUtils.distanceBetween gives for them. An unbound point is passed as an empty string, and an
 * exception makes execute return null.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.managers.AppUtils;

public final class PointDistanceAction extends Action
{
	
	
	
	private static String pointStartKey = "Point Start";
	private static String pointStopKey = "Point Stop";
	
	
	public PointDistanceAction(Context context)
	{
		super(context, 0, TYPE_POINT_DISTANCE);
	}
	
	@Override
	public String execute()
	{
		
		try
		{
			//get points
			InputBinding pointStart = getInput(pointStartKey);
			InputBinding pointStop = getInput(pointStopKey);
			
			//determine distance
			
			String stopString = "";
			
			String startString = "";
			if (pointStart!=null)
			{
				startString = pointStart.getDisplayValue();
				// Concatenating an empty string turns a null display value into "null", so
				// distanceBetween is never handed null here.
				startString = startString + "";
			}
			
			if (pointStop!=null)
			{
				stopString = pointStop.getDisplayValue();
				stopString = stopString + "";
			}
			
			
			
			return "" + AppUtils.distanceBetween(startString, stopString);
				

		}
		catch(Exception e)
		{
		}
		return null;
	}
	
}
