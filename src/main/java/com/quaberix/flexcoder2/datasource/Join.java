/*
 * Holds one join rule, filled from an XML element's attributes by readXml, and resolves the table
 * to join against through TableManager. Attributes that are absent keep their defaults: empty
 * strings, a null join table name and an id of -1. getJoinTable prefers the numeric id and falls
 * back to the name, so readXml has to run before it.
 */
package com.quaberix.flexcoder2.datasource;

import com.quaberix.flexcoder2.managers.TableManager;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * One JOINFILTERITEM: rows of the join table whose JoinColumnName value equals the value of
 * ColumnName in table TableName. Attributes: TableName, ColumnName, JoinTableId (or
 * JoinTableName), JoinColumnName.
 */
public final class Join {
	private String tableName = "";
	private String columnName = "";
	/**
	 * -1 marks that no JoinTableId attribute was read.
	 */
	private int joinTableId = -1;
	private String joinTableName;
	private String joinColumnName = "";

	public Join() {
	}

	public void readXml(final Node node) {
		final NamedNodeMap attrs = node.getAttributes();
		if (attrs.getNamedItem("TableName") != null)
			tableName = attrs.getNamedItem("TableName").getNodeValue();
		if (attrs.getNamedItem("ColumnName") != null)
			columnName = attrs.getNamedItem("ColumnName").getNodeValue();
		if (attrs.getNamedItem("JoinTableId") != null)
			joinTableId = Integer.parseInt(attrs.getNamedItem("JoinTableId").getNodeValue());
		if (attrs.getNamedItem("JoinTableName") != null)
			joinTableName = attrs.getNamedItem("JoinTableName").getNodeValue();
		if (attrs.getNamedItem("JoinColumnName") != null)
			joinColumnName = attrs.getNamedItem("JoinColumnName").getNodeValue();
	}

	public DataTable getJoinTable() {
		if (joinTableId != -1)
			return TableManager.getTable(joinTableId);
		// Reached when no JoinTableId was read; joinTableName may then be null as well.
		return TableManager.getTableByName(joinTableName);
	}

	public String getTableName() {
		return tableName;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getJoinColumnName() {
		return joinColumnName;
	}
}
