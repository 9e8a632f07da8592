/*
 * Action that reads three input bindings when it executes and asks a map widget to draw a route
 * between two points.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.items.WidgetBase;
import com.quaberix.flexcoder2.map.MapItem;

/**
 * Passes the bound Point Start and Point Stop values to a bound map widget's drawRoute.
 * Missing bindings pass "".
 */
public final class SetPointRangeItem extends Action
{
	private static String sourceKey = "Source";
	private static String pointStartKey = "Point Start";
	private static String pointStopKey = "Point Stop";
	
	public SetPointRangeItem(Context iContext)
	{
		super(iContext, 0, TYPE_SET_POINT_RANGE);
	}
	
	@Override
	public final String execute()
	{
		try
		{
			InputBinding sourceBind = getInput(sourceKey);
			InputBinding startBind = getInput(pointStartKey), stopBind = getInput(pointStopKey);
			String start = "", stop = "";
			
			if (startBind != null)
			{
				start += startBind.getDisplayValue();
			}
			
			if (stopBind != null)
			{
				stop += stopBind.getDisplayValue();
			}
			
			if (sourceBind != null)
			{
				WidgetBase w = sourceBind.getObject();
				// Comparing the widget's type string with TYPE_MAP guards the cast; any other
				// widget, or an unbound Source, does nothing.
				if (w != null && w.type.compareTo(WidgetBase.TYPE_MAP)==0)
				{
					((MapItem) w).drawRoute(start, stop);
				}
			}
		}
		catch (Exception ex)
		{
		}
		
		// Returns null in every case, and exceptions are swallowed, so callers see no sign of
		// failure.
		return null;
	}
}
