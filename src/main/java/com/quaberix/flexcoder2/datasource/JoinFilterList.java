package com.quaberix.flexcoder2.datasource;

import java.util.Vector;

/**
 * The joins of a data source (JOINFILTERS), applied in list order by DataTable.joinWith.
 */
public final class JoinFilterList {
	private int id;
	private Vector items;

	public JoinFilterList(final int listId) {
		id = listId;
		items = new Vector();
	}

	public void addItem(final Join item) {
		items.add(item);
	}

	public int getCount() {
		return items.size();
	}

	public Join getJoin(final int index) {
		return (Join) items.elementAt(index);
	}

	// false when any join table was reloaded after the given time
	public boolean isValidSince(final long time) {
		for (int i = 0; i < items.size(); i++) {
			DataTable table = getJoin(i).getJoinTable();
			if (table == null || table.cacheTime > time)
				return false;
		}
		return true;
	}
}
