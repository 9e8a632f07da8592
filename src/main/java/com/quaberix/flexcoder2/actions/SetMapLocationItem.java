/*
 * Draws a polyline on a bound map widget from the query of a bound data source widget, passing the
 * bound latitude and longitude column names along.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.items.WidgetBase;
import com.quaberix.flexcoder2.map.MapItem;

public final class SetMapLocationItem extends Action
{
	private static String mapKey = "Map"; 
	private static String dataSourceKey = "Data Source";
	private static String latitudeKey = "Column Latitude";
	private static String longitudeKey = "Column Longitude";
	
	public SetMapLocationItem(Context iContext)
	{
		super(iContext, 0, TYPE_SET_MAP_LOCATION);
	}
	
	@Override
	public final String execute()
	{
		try
		{
			InputBinding map = null;
			InputBinding recSet = null;
			InputBinding latitude = null;
			InputBinding longitude = null;
			
			map = getInput(mapKey);
			// If Data Source is unbound, recSet stays null and the loadPolylineAsync call throws
			// into the empty catch, so nothing is drawn.
			recSet = getInput(dataSourceKey);
			latitude = getInput(latitudeKey);
			longitude = getInput(longitudeKey);
			
			// Unbound column inputs are passed as empty strings.
			String lat = "", lon = "";
			
			if (latitude != null)
			{
				lat += latitude.getDisplayValue();
			}
			
			if (longitude != null)
			{
				lon += longitude.getDisplayValue();
			}
			
			if (map != null)
			{
				WidgetBase w = map.getObject();
				
				// Comparing the type string with TYPE_MAP guards the cast, so a widget of any
				// other type is ignored.
				if (w != null && w.type.compareTo(WidgetBase.TYPE_MAP)==0)
				{
					((MapItem) w).loadPolylineAsync(recSet.getObject().getDataSource().buildQuery(), lat, lon);
				}
			}
		}
		catch(Exception ex)
		{
		}
		
		return null;
	}
}
