/*
 * Keeps a table in memory as a list of Column objects and a list of Row objects whose values are
 * addressed by column position, so column index i is value i in every row. A table is filled from
 * a RecordSet, from XML produced by toXml, or from the SQL table "Table"+id through
 * DatabaseManager, and it supports filtering, joining, column copying, de-duplication, sorting,
 * insertion and deletion. filterRows and joinWith return new tables that reuse this table's Row or
 * Column objects, while the other operations change this table and return it. Changes reach
 * storage through saveAsync, which writes the XML and the rows on a background thread, and the
 * editing methods notify the current page.
 */
package com.quaberix.flexcoder2.datasource;

import android.content.ContentValues;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.InputBinding;
import com.quaberix.flexcoder2.items.RecordSet;
import com.quaberix.flexcoder2.items.ValueRecord;
import com.quaberix.flexcoder2.managers.AppUtils;
import com.quaberix.flexcoder2.managers.DatabaseManager;
import com.quaberix.flexcoder2.managers.ServiceRegistry;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class DataTable {
    public static String dbStatusKey = "FlexcoderDBStatus";
    private int id;
    /**
     * Vector of Column; stays null until a column is added or loaded, and every reader checks for
     * that.
     */
    private Vector columns;
    /**
     * Vector of Row; null until rows are loaded or added, which getRowCount reports as zero.
     */
    private Vector rows;
    public String tableName;
    /**
     * True for a local table written as a "TABLE" root; false for a "WSTABLE" backed by wsMethod,
     * which also decides where copyColumnsTo takes column names from.
     */
    public boolean isTable = true;
    public WebServiceMethod wsMethod;
    public String primaryKey;
    /**
     * When true, loadFromData and readRows append to the current rows instead of replacing them.
     */
    public boolean pagingEnabled = false;
    public long cacheTime = 0;
    /**
     * Read from the "LastLoadTime" XML attribute and written back by toXml.
     */
    public long lastLoadTime;

    public DataTable(int id, String tableName) {
        this(id,tableName,true);
    }

    /**
     * Lets filterRows keep the source's isTable flag; the public constructor always makes a local
     * table.
     */
    private DataTable(int id, String tableName,boolean isTable) {
        this.id = id;
        this.tableName=tableName;
        this.isTable = isTable;
    }

    /**
     * Adds to otherTable one column per column of this table, named with this table's name in
     * front, for example table "Orders" and column "Id" give "Orders-Id". The new columns get
     * empty type and default, since only the qualified name is passed on.
     */
    private void copyColumnsTo(DataTable otherTable) {
        if (isTable) {
            if (columns != null) {
                for (int i = 0; i < columns.size(); i++) {
                    Column column = (Column)columns.elementAt(i);
                    if (column != null) {
                        otherTable.addColumn(new Column(tableName + separator + column.getName()));
                    }
                }
            }
        } else {
            if (wsMethod != null) {
                Vector names = columnNames();
                for (int i = 0;i < names.size();i++) {
                    String name = (String)names.elementAt(i);
                    if (name != null) {
                        otherTable.addColumn(new Column(tableName+separator+name));
                    }
                }
            }
        }
    }

    /**
     * After appending, each existing row whose value at the new index is still null gets the
     * column's default, so rows created before the column was added end up with a value there.
     */
    private void addColumn(Column column) {
        if (columns == null)
            columns = new Vector();
        columns.add(column);

        if (rows != null) {
            for (int i = 0;i < rows.size();i++) {
                Row row = (Row)rows.elementAt(i);
                // The new column is the last one, so its index is size - 1; with three columns
                // already present the new one is index 3.
                String s = row.getValueAt(columns.size() - 1);
                if (row != null && s == null) {
                    row.setValueAt(columns.size() - 1, column.getDefault());
                }
            }
        }
    }

    private void addRow(Row row) {
        if (rows == null)
            rows = new Vector();
        rows.add(row);
    }

    /**
     * Columns are always rebuilt from result.names, in that order; rows are replaced unless paging
     * is on, and each record's values become a Row bound to this table.
     */
    public void loadFromData(RecordSet result) {
        if (result != null) {
            columns = new Vector();
            if (!pagingEnabled)
                rows = new Vector();
            for (int i = 0;i < result.names.size();i++) {
                createColumn((String)result.names.elementAt(i));
            }

            for (ValueRecord valueRecord : result.records) {
                addRow(new Row(this, valueRecord.values));
            }
        }
    }

    /**
     * Child elements are handled in document order, and INPUTPARAMS and USEDCOLUMNS only have an
     * effect when wsMethod was set earlier in this method from a WSTABLE root. The root's name
     * sets isTable, and attributes missing from the node leave their fields as they were.
     */
    public void loadFromXml(Node node) {
        if (node.getAttributes().getNamedItem("PrimaryKey")!=null)
            primaryKey = node.getAttributes().getNamedItem("PrimaryKey").getNodeValue();
        if (node.getAttributes().getNamedItem("PagingEnable")!=null)
            pagingEnabled = Boolean.parseBoolean(node.getAttributes().getNamedItem("PagingEnable").getNodeValue());
        if (node.getAttributes().getNamedItem("LastLoadTime")!=null)
            lastLoadTime = Long.parseLong(node.getAttributes().getNamedItem("LastLoadTime").getNodeValue());
        if (node.getNodeName().compareTo("TABLE") == 0) {
            isTable = true;
        } else if (node.getNodeName().compareTo("WSTABLE") == 0) {
            isTable = false;
            if (node.getAttributes().getNamedItem("WsMethodId") != null) {
                int methodId = Integer.parseInt(node.getAttributes().getNamedItem("WsMethodId").getNodeValue());
                // The method id serves both to find the owning service in the registry and to pick
                // the method inside it; no service found leaves wsMethod unchanged.
                WebService ws = ServiceRegistry.getInstance().findByKey(methodId);
                if (ws != null) {
                    wsMethod = ws.findMethod(methodId).copy();
                }
            }
        }
        NodeList nList = node.getChildNodes();
        for(int i = 0;i < nList.getLength();i++) {
            Node n = nList.item(i);
            if (n.getNodeName().compareTo("COLUMNS") == 0) {
                NodeList subNodeList = n.getChildNodes();
                // A COLUMNS element replaces the whole column list, so the columns follow the XML
                // order.
                columns = new Vector();
                for(int j = 0;j < subNodeList.getLength();j++) {
                    Node subNode = subNodeList.item(j);
                    if (subNode.getNodeName().compareTo("COLUMN") == 0) {
                        // The column is added while still empty and filled afterwards, so
                        // addColumn gives any rows already present the empty default rather than
                        // the stored one.
                        Column column = createEmptyColumn();
                        column.readFrom(subNode);
                    }
                }
            } else if (n.getNodeName().compareTo("ROWS") == 0) {
                readRows(n);
            } else if (n.getNodeName().compareTo("USEDCOLUMNS") == 0) {
                readUsedColumns(n);
            } else if (n.getNodeName().compareTo("INPUTPARAMS") == 0) {
                readInputParams(n);
            }
        }
    }

    /**
     * Replaces wsMethod's inputs with one ParamItem per PARAM child, each node read twice: once as
     * the parameter and once as the InputBinding that becomes its value item.
     */
    private void readInputParams(Node node) {
        NodeList childNodes = node.getChildNodes();
        if (wsMethod != null) {
            wsMethod.inputs = new Vector();
            for(int i = 0;i < childNodes.getLength();i++) {
                Node item = childNodes.item(i);
                if (item.getNodeName().compareTo("PARAM") == 0) {
                    ParamItem paramItem = new ParamItem();
                    paramItem.readXml(item);
                    InputBinding binding = new InputBinding();
                    binding.readXml(item);
                    paramItem.setValueItem(binding);
                    wsMethod.inputs.add(paramItem);
                }
            }
        }
    }

    /**
     * Joins a table name and a column name in qualified column names; copyColumnsTo, joinWith,
     * indexOfColumn and findColumnIndex all rely on this same string.
     */
    public static String separator = "-";

    /**
     * Marks each wsMethod parameter named by a COLUMN child as changed; each such child needs a
     * Name attribute, and names with no matching parameter are skipped.
     */
    private void readUsedColumns(Node node) {
        NodeList childNodes = node.getChildNodes();
        for(int i = 0;i < childNodes.getLength();i++) {
            Node item = childNodes.item(i);
            if (item.getNodeName().compareTo("COLUMN") == 0) {
                String name = item.getAttributes().getNamedItem("Name").getNodeValue();
                if (wsMethod != null) {
                    ParamItem paramItem = wsMethod.findParam(name);
                    if (paramItem != null) {
                        paramItem.markChanged();
                    }
                }
            }
        }
    }

    private Column createColumn(String columnName) {
        Column column = new Column(columnName);
        addColumn(column);
        return column;
    }

    /**
     * Each Row is added to the table before it reads its node, so it already belongs to this table
     * while its values are read.
     */
    private void readRows(Node rowsNode) {
        NodeList rowChildNodes = rowsNode.getChildNodes();
        if (!pagingEnabled)
            rows = new Vector();
        for(int i = 0;i < rowChildNodes.getLength();i++) {
            Node rowNode = rowChildNodes.item(i);
            if (rowNode.getNodeName().compareTo("ROW") == 0) {
                Row row = new Row(this);
                addRow(row);
                row.readFromXml(rowNode);
            }
        }
    }

    // Names of all non-null columns, in column order.
    private Vector columnNames() {
        Vector names = new Vector();
        if (columns != null) {
            for (int i = 0;i < columns.size();i++) {
                Column column = (Column)columns.elementAt(i);
                if (column != null) {
                    names.add(column.getName());
                }
            }
        }
        return names;
    }

    public int getId() {
        return this.id;
    }

    /**
     * The result shares this table's columns Vector, wsMethod and Row objects and has id 0. Filter
     * items are combined with AND: a row stays only if every item matches. A null cell fails the
     * row, and an item naming an unknown column fails every row. For example, items City = "Paris"
     * and Age > 30 keep only rows that pass both. Surviving rows keep their original order.
     */
    public DataTable filterRows(FilterGroup items) {
        AppUtils.getCurrentTimeMillis();
        DataTable newDataTable = new DataTable(0,tableName,this.isTable);
        newDataTable.primaryKey = primaryKey;
        newDataTable.pagingEnabled = pagingEnabled;
        newDataTable.wsMethod = this.wsMethod;
        newDataTable.columns = this.columns;

        int rowCount = getRowCount();

        // The enabled flag lives on the shared Row objects, so it is reset here and stays set
        // after the call.
        for (int i = 0;i < rowCount; i++) {
            Row row = getRow(i);
            if (row != null)
                row.enabled = true;
        }

        if (items != null) {
            Vector itemList = items.getItems();

            for(int itemCounter = 0;itemCounter < itemList.size();itemCounter++) {
                FilterItem filterItem = (FilterItem)itemList.elementAt(itemCounter);
                int columnIndex = indexOfColumn(filterItem.getName());
                if (columnIndex != -1) {
                    String filterType = filterItem.getType();
                    String filterValue = filterItem.getValueItem().getDisplayValue();
                    // Worked out once per filter item and passed to every Row.matches call for
                    // that item.
                    boolean isFilterValueNumberOrDate = AppUtils.isNumberOrDate(filterValue);

                    for (int i = 0;i < rowCount; i++) {
                        Row row = getRow(i);
                        if (row.enabled && row != null) {
                            String rowValue = row.getValueAt(columnIndex);
                            if (rowValue != null) {
                                row.enabled = row.enabled && Row.matches(rowValue, filterType, filterValue, isFilterValueNumberOrDate);
                            } else {
                                row.enabled = false;
                            }
                        }
                    }
                } else {
                    for (int i = 0;i < rowCount; i++) {
                        getRow(i).enabled = false;
                    }
                }
            }
        }

        for (int i = 0;i < rowCount; i++) {
            Row row = getRow(i);
            if (row != null && row.enabled) {
                newDataTable.addRow(row);
            }
        }
        AppUtils.getCurrentTimeMillis();
        return newDataTable;
    }

    /**
     * Columns come first from this table, then from each join table in order, all named with their
     * table's name in front. Every row of this table yields one new row: its own values first,
     * with null turned into "", then one block per join table from its first matching row. Any
     * exception ends the work early and returns the table as built so far.
     */
    public DataTable joinWith(JoinFilterList joinItems) {
        DataTable newDataTable = new DataTable(0,this.tableName,true);
        newDataTable.wsMethod = this.wsMethod;
        newDataTable.primaryKey = this.primaryKey;
        newDataTable.pagingEnabled = pagingEnabled;

        try {
            copyColumnsTo(newDataTable);
            if (joinItems != null) {
                for(int i = 0;i < joinItems.getCount();i++) {
                    joinItems.getJoin(i).getJoinTable().copyColumnsTo(newDataTable);
                }
            }

            int rowCount = getRowCount();

            // Also serves as the start index of the first join table's block; after each join it
            // moves on by that table's column count, so with 3 own columns and joins of 2 and 4
            // columns, the blocks start at 3 and 5.
            int columnCount = columnNames().size();

            for(int rowIndex = 0;rowIndex < rowCount; rowIndex++) {
                Row serviceRow = this.getRow(rowIndex);
                if (serviceRow != null) {
                    Row newRow = new Row(newDataTable);
                    for (int columnIndex = 0;columnIndex < columnCount; columnIndex++) {
                        String rowValue = serviceRow.getValueAt(columnIndex);
                        if (rowValue == null) {
                            rowValue = "";
                        }
                        newRow.setValueAt(columnIndex, rowValue);
                    }
                    newDataTable.addRow(newRow);
                }
            }

            if (joinItems != null) {
                for (int itemIndex = 0;itemIndex < joinItems.getCount(); itemIndex++) {
                    Join jItem = joinItems.getJoin(itemIndex);
                    DataTable wsTable = jItem.getJoinTable();
                    int matchColumnIndex = wsTable.indexOfColumn(jItem.getJoinColumnName());
                    int wsTableRowCount = wsTable.getRowCount();
                    int serviceColumnIndex = indexOfColumn(jItem.getColumnName());
                    // Position, in the joined table, of the key column named by the join's table
                    // and column name, used when the key comes from an earlier joined table.
                    int newIndex = newDataTable.indexOfColumn(jItem.getTableName() + separator + jItem.getColumnName());

                    for(int rowIndex = 0;rowIndex < rowCount; rowIndex++) {
                        Row serviceRow = this.getRow(rowIndex);
                        Row newRow = newDataTable.getRow(rowIndex);

                        String serviceTableName = jItem.getTableName();

                        // When the join names this table, the key is read from the original row;
                        // otherwise it is read from the joined row, where an earlier join has
                        // already filled that table's block, so joins can chain.
                        if (serviceTableName.compareTo(tableName) == 0) {
                            String oldValue = serviceRow.getValueAt(serviceColumnIndex);
                            copyMatchingRow(newRow, wsTable, columnCount, matchColumnIndex, wsTableRowCount, oldValue);
                        } else {
                            String oldValue = newRow.getValueAt(newIndex);
                            copyMatchingRow(newRow, wsTable, columnCount, matchColumnIndex, wsTableRowCount, oldValue);
                        }
                    }
                    columnCount += wsTable.columnNames().size();

                }
            }
        } catch (Exception exc) {

        }
        return newDataTable;

    }

    public static String[] columnTypes = {"Date Time","Float","Integer","Image","Sound","String"};

    /**
     * Scans the join table's rows in order and stops at the first one whose value at
     * matchColumnIndex equals serviceValue exactly; its non-null columns are copied to targetRow
     * from startColumnIndex on, with null values stored as "". With no match the target block is
     * left unset. A null key or value throws, which joinWith's catch absorbs.
     */
    private static void copyMatchingRow(Row targetRow, DataTable wsTableToJoin, int startColumnIndex, int matchColumnIndex, int joinRowCount, String serviceValue) {
        for(int joinRowIndex = 0;joinRowIndex < joinRowCount;joinRowIndex++) {
            Row wsRow = wsTableToJoin.getRow(joinRowIndex);
            String wsValue = wsRow.getValueAt(matchColumnIndex);
            boolean isMatch = serviceValue.compareTo(wsValue) == 0;
            if (isMatch) {
                for (int columnIndex = 0;columnIndex < wsTableToJoin.columns.size();columnIndex++) {
                    Column column = (Column)wsTableToJoin.columns.elementAt(columnIndex);
                    if (column != null) {
                        String newValue = wsRow.getValueAt(columnIndex);
                        if (newValue == null)
                            newValue = "";
                        targetRow.setValueAt(startColumnIndex + columnIndex, newValue);
                    }
                }
                return;
            }
        }
    }

    /**
     * The first pass maps each item name to a column index, adding a column with empty type and
     * default when none matches. The second pass sets, in every row, that column to the row's own
     * value of the column named by the item's data display value. For example, item "Total" whose
     * data shows "Price" copies each row's Price into Total. Exceptions are swallowed and this
     * table is returned.
     */
    public DataTable applyUpdates(NamedDataList items) {
        try {
            int[] positions = new int[items.getCount()];
            for (int i = 0;i < items.getCount(); i++) {
                NamedData item = items.getItem(i);
                if (item != null) {
                    int columnIndex = indexOfColumn(item.getName());
                    if (columnIndex == -1) {
                        String columnName = item.getName();
                        String type = "";
                        String defaultValue = "";
                        addColumn(new Column(columnName,type,defaultValue));
                        columnIndex = indexOfColumn(item.getName());
                    }
                    positions[i] = columnIndex;
                }
            }

            for (int i = 0;i < getRowCount(); i++) {
                Row row = getRow(i);
                if (row != null) {
                    for (int j = 0;j < items.getCount(); j++) {
                        NamedData sourceItem = items.getItem(j);
                        if (sourceItem != null) {
                            String itemName = sourceItem.getData().getDisplayValue();
                            row.setValueAt(positions[j], row.getValue(itemName));
                        }
                    }
                }
            }
        } catch (Exception exc) {

        }
        return this;
    }

    /**
     * The key joins the named columns' values, each followed by a comma, so columns "A,B" with
     * values 1 and 2 give "1,2,". The first row with a key is kept and later rows with the same
     * key are removed. Moving the index back after a removal keeps the next row, which has shifted
     * into its place, from being skipped.
     */
    public DataTable removeDuplicateRows(String columnNames) {
        try {
            String[] columns = AppUtils.splitOnChar(columnNames,',');
            Vector dupList = new Vector();
            for (int i = 0;i < getRowCount(); i++) {
                Row row = getRow(i);
                if (row != null) {
                    String testRowKey = "";
                    for (int j = 0;j < columns.length; j++) {
                        testRowKey += row.getValue(columns[j]) + ",";
                    }
                    if (dupList.contains(testRowKey)) {
                        removeRow(row);
                        i--;
                    }
                    dupList.add(testRowKey);
                }
            }
        } catch (Exception exc) {

        }
        return this;
    }

    /**
     * Sorts the rows Vector in place; only the exact text "Asc" sorts ascending, any other order
     * string sorts descending. An unknown column leaves the order unchanged, and exceptions are
     * swallowed.
     */
    public DataTable sortBy(String columnName,String order) {
        try {
            int columnIndex = indexOfColumn(columnName);
            if (columnIndex != -1)
                Collections.sort(this.rows,new RowComparator(columnIndex,order.compareTo("Asc") == 0));
        } catch (Exception exc) {

        }
        return this;
    }

    /**
     * Returns null for an index outside the columns, when there are no columns, or when the slot
     * holds null.
     */
    public String getColumnName(int columnIndex) {
        if (columns != null && columnIndex >= 0 && columnIndex < columns.size()) {
            Column column = (Column)columns.elementAt(columnIndex);
            if (column != null) {
                return column.getName();
            }
        }
        return null;
    }

    /**
     * The filtered table shares Row objects with this one, so values set here change this table's
     * rows. Each filter item's name selects the column, and its value item's getValue() supplies
     * the value. The table is saved asynchronously whenever refreshGroup is non-null.
     */
    public void refreshFrom(FilterGroup items,FilterGroup refreshGroup) {
        // A refresh group with no items matches every row, so every row gets the new values; a
        // null refreshGroup changes and saves nothing.
        if (refreshGroup != null) {
            DataTable newDataTable = filterRows(refreshGroup);
            if (newDataTable != null) {
                int rowCount = newDataTable.getRowCount();
                for (int counter = 0;counter < rowCount; counter++) {
                    Row row = newDataTable.getRow(counter);
                    if (row != null) {
                        if (items != null) {
                            Vector itemList = items.getItems();
                            if (itemList != null) {
                                for (int itemIndex = 0;itemIndex < itemList.size(); itemIndex++) {
                                    FilterItem filterItem = (FilterItem)itemList.elementAt(itemIndex);
                                    row.setValue(filterItem.getName(), filterItem.getValueItem().getValue());
                                }
                            }
                        }
                    }
                }
                DynamicActivity.activityInstance.pageManager.getCurrentPage().onTableChanged(this);
            }
            saveAsync();
        }
    }

    /**
     * Always writes a COLUMNS element, empty when there are no columns.
     */
    private void writeColumns(Document document, Element parentElement) {
        Element columnsElement = document.createElement("COLUMNS");
        parentElement.appendChild(columnsElement);
        if (columns != null) {
            for(int counter = 0;counter < columns.size();counter++) {
                Column column = (Column)columns.elementAt(counter);
                column.writeTo(document,columnsElement);
            }
        }
    }

    /**
     * Removes the first element equal to the given row, as Vector.remove does, and does nothing
     * when there are no rows.
     */
    private void removeRow(Row row) {
        if (rows != null)
            rows.remove(row);
    }

    private void writeRows(Document document, Element potentialParent) {
        Element rowsElement = document.createElement("ROWS");
        potentialParent.appendChild(rowsElement);
        if (rows != null) {
            for(int counter = 0;counter < rows.size();counter++) {
                Row row = (Row)rows.elementAt(counter);
                row.appendToXml(document,rowsElement);
            }
        }
    }

    /**
     * A column matches its plain name, this table's qualified name, or any name ending in
     * separator plus the given name, and the first match wins. For table "Orders" with column
     * "Id", both "Id" and "Orders-Id" find it; in a joined table, "Name" finds "Cust-Name".
     */
    public int indexOfColumn(String sourceColumnName) {
        int i=-1;
        if(columns != null){
          for (i = 0;i < columns.size();i++) {
             Column column = (Column)columns.elementAt(i);
              if (column != null) {
                  if (column.getName().compareTo(sourceColumnName) == 0 || (tableName + separator + column.getName()).compareTo(sourceColumnName) == 0 || column.getName().endsWith(separator + sourceColumnName))
                      return i;
              }
           }
        }
        return -1;
    }

    /**
     * Returns null instead of throwing for an index out of range or when no rows are loaded.
     */
    public Row getRow(int index) {
        return rows != null && index >= 0 && index < rows.size() ? (Row)rows.elementAt(index) : null;
    }

    public String getName() {
        return tableName;
    }

    /**
     * The primary key item is skipped. Every other item's name selects the column, and getValue()
     * supplies the value. The row is appended and saved asynchronously.
     */
    public void insertRow(FilterGroup newRowData) {
        if (newRowData != null) {
            Vector itemList = newRowData.getItems();
            if (itemList != null) {
                Row row = new Row(this);
                for (int counter = 0;counter < itemList.size(); counter++) {
                    FilterItem filterItem = (FilterItem)itemList.elementAt(counter);
                    String itemName = filterItem.getName();
                    if (itemName.compareTo(getPrimaryKey()) != 0) {
                        row.setValue(itemName, filterItem.getValueItem().getValue());
                    }
                }
                addRow(row);
                DynamicActivity.activityInstance.pageManager.getCurrentPage().onTableChanged(this);
            }
            saveAsync();
        }
    }

    private Column createEmptyColumn() {
        Column column = new Column();
        addColumn(column);
        return column;
    }

    /**
     * A column whose name contains the separator matches only on a separator-plus-name suffix; any
     * other column must also end with the given name. So column "Orders-Id" is found by "Id" but
     * not by "Orders-Id", and "OrderId" is not found by "Id".
     */
    public int findColumnIndex(String columnName) {
        if (columns != null) {
            for (int counter = 0;counter < columns.size(); counter++) {
                Column column = (Column)columns.elementAt(counter);
                if (column != null) {
                    if (column.getName().endsWith(columnName)) {
                        if (column.getName().contains(separator)) {
                            if (column.getName().endsWith(separator + columnName))
                                return counter;
                        } else {
                            if (column.getName().compareTo(columnName) == 0 || (tableName + separator + column.getName()).compareTo(columnName) == 0)
                                return counter;
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Returns the field itself, which may be null, so changes to it change this table.
     */
    public Vector getRows() {
        return rows;
    }

    /**
     * Each filter item removes every row it matches, so a row is deleted if any single item
     * matches, unlike filterRows where all items must match. The page is notified and a save
     * started even when no row was removed.
     */
    public void deleteRows(FilterGroup items) {
        if (items != null) {
            Vector itemList = items.getItems();
            for (int counter = 0;counter < itemList.size(); counter++) {
                FilterItem filterItem = (FilterItem)itemList.elementAt(counter);
                String filterValue = filterItem.getValueItem().getDisplayValue();
                boolean isFilterValueNumberOrDate = AppUtils.isNumberOrDate(filterValue);

                // The index steps back after each removal because the next row moves into the
                // removed slot.
                for (int ii = 0;ii < getRowCount(); ii++) {
                    Row row = getRow(ii);
                    if (row != null) {
                        if (row.matchesFilter(filterItem, isFilterValueNumberOrDate)) {
                            removeRow(row);
                            ii--;
                        }
                    }
                }
            }
            DynamicActivity.activityInstance.pageManager.getCurrentPage().onTableChanged(this);
            saveAsync();
        }
    }

    /**
     * Falls back to a column named "PrimaryKey" when no key name was set.
     */
    public String getPrimaryKey() {
        if (primaryKey != null) return primaryKey;
        return "PrimaryKey";
    }


    public long getLastLoadTime() {
        return lastLoadTime;
    }

    /**
     * Returns one more than the largest primary key that parses as an int; keys that are missing
     * or do not parse are skipped. Keys 3, "x" and 7 give "8", and an empty table gives "0".
     */
    public String nextId() {
        int maxId = -1;
        int rowCount = getRowCount();
        String primaryKeyColumnName = getPrimaryKey();
        for (int i = 0;i < rowCount; i++) {
            Row row = getRow(i);
            if (row != null) {

                try {
                    int rowId = Integer.parseInt(row.getValue(primaryKeyColumnName));
                    if (rowId > maxId)
                        maxId = rowId;
                } catch (Exception exc) {

                }
            }
        }
        maxId++;
        return "" + maxId;
    }

    /**
     * Only replaces the rows in memory; nothing is saved.
     */
    public void clearRows() {
        rows = new Vector();
        DynamicActivity.activityInstance.pageManager.getCurrentPage().onTableChanged(this);
    }

    public int getRowCount() {
        return rows != null ? rows.size() : 0;
    }

    public Vector getColumns() {
        return columns;
    }

    /**
     * The values of pagingEnabled and primaryKey held before the call are restored at the end,
     * because loadFromXml overwrites them from the stored XML. Rows from the SQL table replace the
     * XML rows only when there is at least one; a parse failure is printed and loading goes on.
     */
    public void load() {
        boolean savePagingEnabled = pagingEnabled;
        String savePrimaryKey = primaryKey;

        String xml = DatabaseManager.getInstance().getDataById(id);
        if (xml != null) {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            try {
                InputStream is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(is);
                // The document's first child is taken as the TABLE or WSTABLE root written by
                // toXml.
                Node n = doc.getChildNodes().item(0);
                loadFromXml(n);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        Vector<Row> rowList = DatabaseManager.getInstance().loadTable(this,"Table"+this.id);
        if (rowList != null) {
            if (rowList.size() > 0) {
                rows = rowList;
            }
        }
        pagingEnabled = savePagingEnabled;
        primaryKey = savePrimaryKey;
    }

    /**
     * Rebuilds "Table" + id inside one transaction: create, delete every row, then insert each
     * row. Exceptions are swallowed and roll the transaction back.
     */
    public void save() {
        String sqlTableName = "Table"+this.id;
        try {
            DatabaseManager.getInstance().database.beginTransaction();
            DatabaseManager.getInstance().createTable(sqlTableName,columns);
            try {
                // A failing delete is ignored on its own so that inserting the rows still runs in
                // the same transaction.
                DatabaseManager.getInstance().database.delete(sqlTableName, "1=1", null);
            } catch (Exception exc) {

            }

            if (rows != null) {
                for (int counter = 0;counter < rows.size();counter++) {
                    Row row = (Row)rows.elementAt(counter);
                    ContentValues newItem = row.toContentValues();
                    DatabaseManager.getInstance().insertIntoTable(sqlTableName,newItem,null);
                }
            }
            DatabaseManager.getInstance().database.setTransactionSuccessful();
            DatabaseManager.getInstance().database.endTransaction();
        } catch (Exception exc) {
            if (DatabaseManager.getInstance().database.inTransaction())
                DatabaseManager.getInstance().database.endTransaction();
        }
    }


    /**
     * Each call starts its own thread running TableSaver, which writes the XML record and then
     * calls save().
     */
    public void saveAsync() {
        new Thread(new TableSaver(this)).start();
    }

    /**
     * Only the root attributes, COLUMNS and ROWS are written; the web service method and its
     * parameters are not. On failure the returned string starts with "Exception : " instead of
     * holding XML.
     */
    public String toXml() {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element rootElement;
            if (isTable)
                rootElement = doc.createElement("TABLE");
            else
                rootElement = doc.createElement("WSTABLE");
            rootElement.setAttribute("Id","" + id);
            rootElement.setAttribute("Name",tableName);
            rootElement.setAttribute("PagingEnable","" + pagingEnabled);
            rootElement.setAttribute("PrimaryKey",primaryKey);
            rootElement.setAttribute("LastLoadTime","" + lastLoadTime);

            writeColumns(doc, rootElement);
            writeRows(doc, rootElement);

            doc.appendChild(rootElement);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            DOMSource source = new DOMSource(doc);
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            transformer.transform(source, result);
            return writer.toString();
        } catch (Exception exc) {
            exc.printStackTrace();
            return "Exception : " + exc.getMessage();
        }
    }


    public String toString() {
        return tableName;
    }
}
