/*
 * Keeps the app's DataTable objects in one static list and loads them from XML or from a
 * RecordSet. addTableFromNode sends each child of a root node to parseTableNodes, where a
 * WSRESULTTABLES child is handled as result tables and every other child as ordinary tables.
 * Tables are looked up or created by id, then filled. Ordinary tables are then loaded; result
 * tables are handed to the current page, stamped and saved asynchronously. storeTable follows the
 * result path for in-memory data.
 */
package com.quaberix.flexcoder2.managers;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.datasource.DataTable;
import com.quaberix.flexcoder2.items.RecordSet;
import com.quaberix.flexcoder2.tools.Logger;
import com.quaberix.flexcoder2.tools.Utilities;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class TableManager {
    private static TableManager instance = null;
    /**
     * Static, so every caller shares one list whether or not getInstance has run; addTable keeps
     * the ids unique.
     */
    private static Vector<DataTable> tables = new Vector();


    public static DataTable getTable(int id) {

        for (int i = 0; i < tables.size(); i++) {
            DataTable t = tables.elementAt(i);
            if (t.getId() == id)
                return t;
        }
        return null;
    }

    public static DataTable getTableByName(String name) {

        for (int i = 0; i < tables.size(); i++) {
            DataTable t = tables.elementAt(i);
            // Exact, case-sensitive match; when names repeat, the first table in the list wins.
            if (t.tableName.compareTo(name) == 0)
                return t;
        }
        return null;
    }

    public static synchronized TableManager getInstance() {
        if (Utilities.isNull(instance)) {
            instance = new TableManager();
        }
        return instance;
    }

    private TableManager() {
    }

    /**
     * Replaces any table with the same id and appends the new one, so a replaced table moves to
     * the end of the list.
     */
    private void addTable(DataTable table) {
        if (tables == null)
            tables = new Vector();
        DataTable t = getTable(table.getId());
        if (t != null)
            tables.remove(t);
        tables.add(table);
        Logger.debug(getClass().getName(), "addTable", " table = " + table.toString(), 0);
    }

    private void parseTableNodes(Node tablesNode, boolean isResultTable) {
        NodeList childNodes = tablesNode.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node tableNode = childNodes.item(i);
            int tableId = Integer.parseInt(tableNode.getAttributes().getNamedItem("Id").getNodeValue());
            String tableName = "";
            // Name is optional and defaults to an empty string, while Id is required and must
            // parse as an integer.
            if (tableNode.getAttributes().getNamedItem("Name") != null) {
                tableName = tableNode.getAttributes().getNamedItem("Name").getNodeValue();
            }
            // An existing table with this id is reused and refilled rather than replaced.
            DataTable datatable = getTable(tableId);
            if (datatable == null) {
                datatable = new DataTable(tableId, tableName);
                addTable(datatable);
            }
            datatable.loadFromXml(tableNode);
            // Ordinary tables call load() after their XML is read; result tables instead notify
            // the current page, record the load time and save asynchronously.
            if (!isResultTable) {
                datatable.load();
            }
            if (isResultTable) {
                DynamicActivity.activityInstance.pageManager.getCurrentPage().onTableChanged(datatable);
                datatable.lastLoadTime = AppUtils.getCurrentTimeMillis();
                datatable.saveAsync();
            }
        }
    }

    public final void storeTable(int tableId, RecordSet data) {
        DataTable dataTable = getTable(tableId);
        if (dataTable == null) {
            dataTable = new DataTable(tableId, "");
            addTable(dataTable);
        }
        dataTable.loadFromData(data);
        // A missing current page or a failing handler is ignored here, so the data is still
        // stamped and saved.
        try {
            DynamicActivity.activityInstance.pageManager.getCurrentPage().onTableChanged(dataTable);
        } catch (Exception e) {

        }
        dataTable.lastLoadTime = AppUtils.getCurrentTimeMillis();
        dataTable.saveAsync();
    }

    public final void addTableFromNode(Node rootNode) {
        NodeList childNodes = rootNode.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node childNode = childNodes.item(i);
            if (childNode.getNodeName().compareTo("WSRESULTTABLES") == 0) {
                parseTableNodes(childNode, true);
            } else {
                parseTableNodes(childNode, false);
            }
        }
    }
}
