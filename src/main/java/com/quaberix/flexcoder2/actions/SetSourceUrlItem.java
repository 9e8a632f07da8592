/*
 * Action that, when executed, points a map widget at a GeoJSON URL taken from an input binding.
 */
package com.quaberix.flexcoder2.actions;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.items.WidgetBase;
import com.quaberix.flexcoder2.map.MapItem;

/**
 * Passes the bound Url value to a bound map widget's loadGeoJson. Sources that are not map
 * widgets are ignored.
 */
public final class SetSourceUrlItem extends Action
{
	private static String sourceKey = "Source";
	private static String urlKey = "Url";
		
	public SetSourceUrlItem(Context iContext)
	{
		super(iContext, 0, TYPE_SET_SOURCE_URL);
	}
	
	@Override
	public final String execute()
	{
		try
		{
			InputBinding source = null;
			InputBinding url = null;
			
			source = getInput(sourceKey);
			url = getInput(urlKey);
			
			String urlValue = "";
			
			// An unbound Url passes an empty string to loadGeoJson.
			if (url != null)
			{
				urlValue += url.getDisplayValue();
			}
			
			if (source != null)
			{
				WidgetBase w = source.getObject();
				
				if (w != null && w.type.compareTo(WidgetBase.TYPE_MAP)==0)
				{
					((MapItem) w).loadGeoJson(urlValue);
				}
			}
		}
		catch(Exception ex)
		{
		}
		
		// Always returns null; any exception from the bindings or the map call is swallowed by the
		// empty catch.
		return null;
	}
}
