package com.quaberix.flexcoder2.datasource;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.quaberix.flexcoder2.managers.AppUtils;
import com.quaberix.flexcoder2.managers.SequenceManager;
import com.quaberix.flexcoder2.managers.TableManager;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Wraps a table with filters, joins, virtual columns, distinct and order, and caches the result in
 * builtQuery until isCacheValid fails.
 */
public final class DataSource {
	private String name;

	private DataTable query;
	private String distinct = "";
	private String orderValue = "";
	private String orderType = "Asc";
	private JoinFilterList joinFilters;
	private FilterGroup filters;
	private NamedDataList virtualColumns;

	// cache expiration time
	private long expireTime = 1000;

	// time of cache content
	private long lastBuildTime = 0;

	public int id;

	// query built with given settings
	private DataTable builtQuery;

	private String[] lastFilterValues;

	private String[] lastVirtualValues;

	// creates data source with given properties
	public DataSource(final int sourceId, final String sourceName) {
		// pre-defined entries
		id = (sourceId == -1 ? SequenceManager.getInstance().nextCounter(SequenceManager.DATA_SOURCES) : sourceId);
		name = sourceName;
	}

	// client does not refresh the data when
	// this method return true
	private boolean isCacheValid() {
		// check last accessed time of resource
		if (builtQuery == null)
			return false;

		// check expiration status of top-level data
		if (query == null || query.cacheTime > lastBuildTime)
			return false;

		// Any exception, such as a recorded array shorter than the current item list or a null
		// display value, counts as a stale cache.
		try {

			if (joinFilters != null)

				// if there are any resources that has been reloaded
				if (!joinFilters.isValidSince(lastBuildTime))
					return false;

			// if there are any changes in filter parameters
			// cache content is not valid anymore
			if (filters != null) {
				Vector arr = filters.getItems();

				for (int i = 0; i < arr.size(); i++) {

					FilterItem item = (FilterItem) arr.elementAt(i);

					// compare values
					String val = item.getValueItem().getDisplayValue();

					// Compared by position with the values buildQuery recorded, so item order must
					// not change between builds.
					if (lastFilterValues[i].compareTo(val) != 0)
						return false;
				}
			}

			if (virtualColumns != null) {
				Vector arr = virtualColumns.getItems();

				for (int i = 0; i < arr.size(); i++) {

					NamedData item = (NamedData) arr.elementAt(i);

					// compare values
					String val = item.getData().getDisplayValue();

					if (lastVirtualValues[i].compareTo(val) != 0)
						return false;
				}

			}

			return true;
		} catch (final Exception ex) {
		}

		return false;
	}

	public DataTable getQuery() {
		return query;
	}

	public Row getRow(final int index) {
		// May rebuild the table first if the cache is stale; null without a table.
		final DataTable table = buildQuery();
		return table != null ? table.getRow(index) : null;
	}

	// writes source settings in given element
	public void writeXml(final Document doc, final Element parent) {
		if (query != null) {
			if (query.wsMethod != null) {
				// Only the query's web-service method is written; filters, order and the other
				// settings are not.
				query.wsMethod.appendToXml(doc, parent, query.getId());
			}
		}
	}

	public void readXml(final Node node) {

		if (null != node.getAttributes().getNamedItem("Distinct"))
			distinct = node.getAttributes().getNamedItem("Distinct").getNodeValue();

		if (node.getAttributes().getNamedItem("OrderValue") != null)
			orderValue = node.getAttributes().getNamedItem("OrderValue").getNodeValue();

		if (node.getAttributes().getNamedItem("OrderType") != null)
			orderType = node.getAttributes().getNamedItem("OrderType").getNodeValue();

		// read child objects
		final NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// search for table definition
			if (child.getNodeName().compareTo("TABLE") == 0) {
				// Id is required. ExpireTime is optional and in the same millisecond units as
				// isExpired, default 1000.
				final int tsid = Integer.parseInt(child.getAttributes().getNamedItem("Id").getNodeValue());
				if (child.getAttributes().getNamedItem("ExpireTime") != null) {
					expireTime = Long.parseLong(child.getAttributes().getNamedItem("ExpireTime").getNodeValue());
				}
				TableManager.getInstance();
				query = TableManager.getTable(tsid);
			} else if (child.getNodeName().compareTo("FILTERS") == 0) {
				// create filter entries
				final int fid = Integer.parseInt(child .getAttributes().getNamedItem("Id").getNodeValue());

				// A later FILTERS element replaces an earlier one; the same holds for the other
				// child kinds.
				FilterGroup filterGroup = new FilterGroup(fid);
				filterGroup.readXml(child);
				filters = filterGroup;
			} else if (child.getNodeName().compareTo("JOINFILTERS") == 0) {
				// create filter entries
				final int fid = Integer.parseInt(child .getAttributes().getNamedItem("Id").getNodeValue());

				JoinFilterList filterGroup = new JoinFilterList(fid);

				final NodeList params = child.getChildNodes();
				for (int p = 0; p < params.getLength(); p++) {
					Node param = params.item(p);
					if (param.getNodeName().compareTo("JOINFILTERITEM") == 0) {
						Join item = new Join();
						item.readXml(param);

						filterGroup.addItem(item);
					}
				}

				joinFilters = filterGroup;
			} else if (child.getNodeName().compareTo("XML_VIRTUALCOLUMNS") == 0) {
				NamedDataList vcolumns = new NamedDataList();

				final NodeList params = child.getChildNodes();
				for (int p = 0; p < params.getLength(); p++) {
					Node param = params.item(p);
					if (param.getNodeName().compareTo("XML_VIRTUALCOLUMNITEM") == 0) {
						NamedData item = new NamedData();
						item.readXml(param);

						vcolumns.addItem(item);
					}
				}
				virtualColumns = vcolumns;
			}
		}
	}

	// builds the filtered, joined and sorted table
	// using given properties; null while no table is found
	public DataTable buildQuery() {

		// if cache contents not expired, use
		// existing content
		if (query != null && !isCacheValid()) {
			// calculate distinct, order and filter

			if (joinFilters != null) {
				if (joinFilters.getCount() > 0) {
					// With joins, filters run before the join and again after it.
					builtQuery = query.filterRows(filters).joinWith(joinFilters).filterRows(filters);
				} else {
					builtQuery = query.filterRows(filters);
				}
			} else {
				builtQuery = query.filterRows(filters);
			}

			// Order matters: virtual columns, then duplicate removal, then sorting last.
			if (virtualColumns != null && virtualColumns.getCount() != 0)
				builtQuery = builtQuery.applyUpdates(virtualColumns);
			if (distinct != null && distinct.compareTo("") != 0)
				builtQuery = builtQuery.removeDuplicateRows(distinct);
			if (orderValue != null && orderValue.compareTo("") != 0)
				builtQuery = builtQuery.sortBy(orderValue, orderType);

			// record values used for this build
			try {

				if (filters != null) {
					// capture last used filter values
					Vector arr = filters.getItems();
					// Recorded after the build so the next isCacheValid compares against the
					// inputs of this table.
					lastFilterValues = new String[arr.size()];

					for (int i = 0; i < arr.size(); i++) {
						FilterItem item = (FilterItem) arr.elementAt(i);

						// records current value
						String val = item.getValueItem().getDisplayValue();
						lastFilterValues[i] = val;
					}
				}

				// capture last used virtual column values
				if (virtualColumns != null) {
					Vector arr = virtualColumns.getItems();
					lastVirtualValues = new String[arr.size()];

					for (int i = 0; i < arr.size(); i++) {
						NamedData item = (NamedData) arr.elementAt(i);

						// records current value
						String val = item.getData().getDisplayValue();
						lastVirtualValues[i] = val;
					}
				}

				// record cache time
				lastBuildTime = AppUtils.getCurrentTimeMillis();
			} catch (Exception ex) {

			}
		}

		// May be the cached table from an earlier build.
		return builtQuery;
	}

	/**
	 * Returns null on any failure; null rows and rows without JSON are skipped.
	 */
	public String toJson() {
		final DataTable table = buildQuery();
		String result = null;
		try {
			final JsonArray ar = new JsonArray();
			final Vector rows = table.getRows();
			if (rows != null) {
				for (int i = 0; i < rows.size(); i++) {
					Row row = (Row) rows.elementAt(i);
					if (row != null) {
						final com.google.gson.JsonObject obj = row.toJson();
						if (obj != null) {
							ar.add(obj);
						}
					}
				}
			}
			
			final Gson gson = new Gson();
			result = gson.toJson(ar);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Clears only the source rows; builtQuery and the recorded values are kept.
	 */
	public void invalidate() {
		if (query != null) {
			query.clearRows();
		}
	}

	/**
	 * @return whether the table loads its rows page by page
	 */
	public boolean isPagingEnabled() {
		boolean result = false;

		// A null query lands in the catch and yields false.
		try {
			result = query.pagingEnabled;
		} catch (Exception e) {
		}

		return result;
	}

	public boolean isExpired() {
		// With the default 1000, a table last loaded more than one second ago, or no query at all,
		// counts as expired.
		return (query == null || (AppUtils.getCurrentTimeMillis() - query.getLastLoadTime()) > expireTime);
	}

	@Override
	public String toString() {
		if (name == null)
			return "DataSource - " + id;
		return name;
	}
}
