/*
 * Holds NamedData entries in insertion order, with index access and a count. getItems hands out
 * the live Vector, so changes made through it show up here.
 */
package com.quaberix.flexcoder2.datasource;

import java.util.Vector;

public final class NamedDataList
{
	private Vector items = new Vector();
	
	public NamedDataList()
	{
	}
	
	public final NamedData getItem(int index)
	{
		NamedData data = null;
		if (items != null)
		{
			data = (NamedData) items.elementAt(index);
		}
		return data;
	}
	
	public final Vector getItems()
	{
		return items;
	}
	
	public final void addItem(NamedData item)
	{
		if (items == null)
		{
			items = new Vector();
		}
		items.add(item);
	}
	
	public final int getCount()
	{
		if (items != null)
		{
			return items.size();
		}
		return 0;
	}
}
