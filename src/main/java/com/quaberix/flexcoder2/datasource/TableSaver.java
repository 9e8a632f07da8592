/*
 * Persists a table on a worker thread: writes its id, name and XML to TABLES through
 * insertIntoTable with the condition "ID=" plus the id, then calls save() to rebuild its row
 * table.
 */
package com.quaberix.flexcoder2.datasource;

import android.content.ContentValues;

import com.quaberix.flexcoder2.managers.DatabaseManager;

final class TableSaver implements Runnable {
    final DataTable table;

    TableSaver(DataTable table) {
        this.table = table;
     }

    public final void run() {

        ContentValues item = new ContentValues();
        item.put("ID",table.getId());
        item.put("NAME",table.getName());
        item.put("DATA",table.toXml());
        DatabaseManager.getInstance().insertIntoTable("TABLES",item,"ID="+table.getId());

        table.save();
    }
}
