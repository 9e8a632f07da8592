/*
 * Holds one table record as a Vector of CellValue objects, one per column of its DataTable, so
 * cell i matches column i. A row is built either with column defaults and a fresh primary key or
 * from a name-to-value map. It is then read and written by position or by column name, and written
 * out as XML ROW elements, ContentValues or JSON. The static matches method tests it against
 * filters.
 */
package com.quaberix.flexcoder2.datasource;

import android.content.ContentValues;

import com.google.gson.JsonObject;
import com.quaberix.flexcoder2.managers.AppUtils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class Row extends Vector
{
	/**
	 * setValue and toJson look up columns through this table and need it set; getValue returns
	 * null when it is null.
	 */
	public DataTable table;
	
	public boolean enabled = true;
	
	/**
	 * Routes Vector writes through setValueAt, so the value must be a String, and an existing cell
	 * is updated in place rather than replaced.
	 */
	@Override
	public void setElementAt(Object value, int index) 
	{
		setValueAt(index, (String) value);
	}
	
	public Row(DataTable dataTable)
	{
		this.table = dataTable; 
		Vector columns = dataTable.getColumns();
		if (columns != null)
		{
			String primaryKey = dataTable.getPrimaryKey();
			Enumeration cols = columns.elements();
			while (cols.hasMoreElements())
			{
				Column col = (Column) cols.nextElement();
				// The primary key column takes the table's next id. For example, columns [id,
				// name] with key "id" give cells [nextId(), default of name].
				if (primaryKey.compareTo(col.getName()) == 0)
				{
					super.add(new CellValue(dataTable.nextId()));
				}
				else
				{
					super.add(new CellValue(col.getDefault()));
				}
			}
		}
	}
	
	public Row(DataTable dataTable, Hashtable<String, String> rs)
	{
		this.table = dataTable; 
		Vector columns = dataTable.getColumns();
		if (columns != null)
		{
			Enumeration cols = columns.elements();
			while (cols.hasMoreElements())
			{
				Column col = (Column) cols.nextElement();
				String value = rs.get(col.getName());
				if (value != null)
				{
					super.add(new CellValue(value));
				}
				else
				{
					// Each column missing from rs gets its own empty cell.
					super.add(new CellValue(""));
				}
			}
		}
	}
	
	public final ContentValues toContentValues()
	{
		ContentValues values = new ContentValues();
		table.getColumns();
		
		for (int i = 0; i < size(); i++)
		{
			CellValue cell = (CellValue) elementAt(i);
			// Keys are positional ("field0", "field1" and so on), not column names.
			values.put("field" + i, cell.toString());
		}
		
		return values;
	}
	
	public final CellValue setValueAt(int index, String value)
	{
		CellValue cell = null;
		if (index >= 0 && index < size())
		{
			cell = (CellValue) elementAt(index);
			if (cell != null)
			{
				cell.setValue(value);
			}
			else
			{
				cell = new CellValue(value);
				super.add(index, cell);
			}
		}
		else
		{
			cell = new CellValue(value);
			super.add(index,cell);
		}
		return cell;
	}
	
	public final CellValue setValue(String fieldName, String value)
	{
		int index = table.indexOfColumn(fieldName);
		return setValueAt(index, value);
	}
	
	public final String getValueAt(int index)
	{
		try
		{
			// An index of -1 or past the end throws inside elementAt, and the catch turns that
			// into null.
			CellValue cell = (CellValue) elementAt(index);
			if (cell != null) return cell.toString();
		}
		catch (Exception err)
		{
		}
		return null;
	}
	
	public final String getValue(String fieldName)
	{
		String value = null;
		
		if (table != null)
		{
			// Tries the bare name, then the name prefixed with the table name and
			// DataTable.separator, then findColumnIndex; if all give -1, getValueAt(-1) yields
			// null.
			int index = table.indexOfColumn(fieldName);
			if (index == -1)
			{
				index = table.indexOfColumn(table.getName() + DataTable.separator + fieldName);
			}
			if (index == -1)
			{
				index = table.findColumnIndex(fieldName);
			}

			value = getValueAt(index);
		}
		
		return value;
	}
	
	public final void appendToXml(Document doc, Element elemTable)
	{
		Element elemRow = doc.createElement("ROW");
		elemTable.appendChild(elemRow);
		
		for (int i = 0; i < size(); i++)
		{
			CellValue cell = (CellValue) elementAt(i);
			cell.writeTo(doc, elemRow);
		}
	}
	
	public final void readFromXml(org.w3c.dom.Node nodeRow)
	{
		NodeList elemColumns = nodeRow.getChildNodes();
		for (int j = 0; j < elemColumns.getLength(); j++)
		{
			Node elemColumn = elemColumns.item(j);
			if (elemColumn.getNodeName().compareTo("P") == 0)
			{
				// j counts every child node of the row, so a P element's cell position follows its
				// place among all of the row's children.
				CellValue cell = setValueAt(j,"");
				cell.readFrom(elemColumn);
			}
		}
	}
	
	public static boolean matches(String text, String compareType, String value, boolean integerColumn)
	{
		// Null text, comparison or value never match, and a value containing "1=1" always matches.
		// The like, beginWith and endWith checks lower-case both sides in the Turkish locale; for
		// example, "Istanbul" lowers to "ıstanbul", so beginWith "ist" fails. Any other
		// compareType goes to AppUtils.compareValues.
		boolean appendItem = true;
		if (text == null || compareType == null || value == null)
		{
			appendItem = false;
		}
		else if (value != null && value.contains("1=1"))
		{
			appendItem = true;
		}
		else if (compareType.compareTo("like") == 0)
		{
			if (text.toLowerCase(new Locale("tr")).indexOf(value.toLowerCase(new Locale("tr"))) == -1)
			{
				appendItem = false;
			}
		}
		else if (compareType.compareTo("beginWith") == 0)
		{
			appendItem = text.toLowerCase(new Locale("tr")).startsWith(value.toLowerCase(new Locale("tr")));
		}
		else if (compareType.compareTo("endWith") == 0)
		{
			appendItem = text.toLowerCase(new Locale("tr")).endsWith(value.toLowerCase(new Locale("tr")));
		}
		else
		{
			appendItem = AppUtils.compareValues(text, compareType, value, integerColumn);
		}
		return appendItem;
	}
	
	public final boolean matchesFilter(FilterItem filterItem, boolean integerColumn)
	{
		String text = getValue(filterItem.getName());
		String compareType = filterItem.getType();
		String value = filterItem.getValueItem().getDisplayValue();
		return matches(text, compareType, value, integerColumn);
	}
	
	public final JsonObject toJson()
	{
		JsonObject jsonRow = new JsonObject();
		for (int i = 0 ; i < size(); i++)
		{
			CellValue cell = (CellValue) elementAt(i);
			// externalize is called on each cell before its text is read, and the JSON keys come
			// from table.getColumnName(i) by position.
			cell.externalize();
			String columnName = table.getColumnName(i);
			jsonRow.addProperty(columnName, cell.toString());
		}
		return jsonRow;
	}
}
