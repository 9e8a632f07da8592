/*
 * Keeps one app-wide SQLite database named flexcoder and wraps reads and writes on it. The private
 * constructor opens the database through DynamicActivity.activityInstance and creates the fixed
 * TABLES and MESSAGES tables, so that activity instance must exist before the first getInstance
 * call. Message rows hold an opaque DATA string keyed by a unique text ID and an OWNER. Per-report
 * tables are made by createTable with positional fieldN columns and read back by loadTable in the
 * same column order. Most methods catch every exception and report failure as -1, null or an empty
 * Vector instead of throwing.
 */
package com.quaberix.flexcoder2.managers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elrorix.chat.Message;
import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.datasource.Column;
import com.quaberix.flexcoder2.datasource.DataTable;
import com.quaberix.flexcoder2.datasource.Row;
import com.quaberix.flexcoder2.tools.Utilities;

import java.util.Vector;

public final class DatabaseManager {
	private static DatabaseManager instance;
    
    public SQLiteDatabase database;
	
	private DatabaseManager(){
		database = DynamicActivity.activityInstance.openOrCreateDatabase("flexcoder", Context.MODE_MULTI_PROCESS, null);
		// UNIQUE on ID makes a second insert with an existing ID fail, which is what sends
		// insertMessage and insertIntoTable to their update fallback.
		database.execSQL("CREATE TABLE IF NOT EXISTS TABLES (UNIQUEID INTEGER PRIMARY KEY AUTOINCREMENT, ID INTEGER UNIQUE,NAME TEXT,DATA TEXT);");
		database.execSQL("CREATE TABLE IF NOT EXISTS MESSAGES (UNIQUEID INTEGER PRIMARY KEY AUTOINCREMENT, ID TEXT UNIQUE,OWNER TEXT,DATA TEXT);");
	}
	
	/**
	 * Builds the single instance lazily; synchronized so two threads cannot both open the database
	 * on first use.
	 */
	public static synchronized DatabaseManager getInstance(){
        if(Utilities.isNull(instance)){
        	instance = new DatabaseManager();
        }
        return instance;
    }
	
	/**
	 * where is used as a raw clause with no bound arguments; returns the updated row count, or -1
	 * when update throws.
	 */
	private long updateMessages(ContentValues values,String where){
		long rval = -1;
		try{
			rval = database.update("MESSAGES", values, where, null);
		} catch(Exception ex){
		}
		return rval;	
	}
	
	private long updateTable(String tableName,ContentValues values,String where){
		long rval = -1;
		try{
			rval = database.update(tableName, values, where, null);
		} catch(Exception ex){
		}
		return rval;	
	}
	
	/**
	 * Tries a plain insert first; on any failure, such as an ID that already exists, with a
	 * non-null where the same values are written as an update over the rows where matches. The
	 * result is the new row id only when the insert succeeds; after the update fallback, or with
	 * where null, it stays -1.
	 */
	public final long insertMessage(ContentValues values,String where){
		long rval = -1;
		try{
			rval = database.insertOrThrow("MESSAGES", null, values);
		} catch(Exception ex){
			
			if(where!=null)
				updateMessages(values,where);
			
		}
		return rval;
	}
	
	/**
	 * where is a raw WHERE clause. Passing null deletes every message. Returns the count of deleted
	 * rows, or -1 on error.
	 */
	public final long deleteMessages(String where){
		long rval = -1;
		try{
			rval = database.delete("MESSAGES",where, null);
		} catch(Exception ex){
		}
		return rval;
	}
	
	/**
	 * Deletes the messages matching where, with its ? placeholders bound to whereArgs. Returns the
	 * count of deleted rows, or -1 on error.
	 */
	public final long deleteMessages(String where, String[] whereArgs){
		long rval = -1;
		try{
			rval = database.delete("MESSAGES", where, whereArgs);
		} catch(Exception ex){
		}
		return rval;
	}
	
	/**
	 * Updates the messages matching where, with its ? placeholders bound to whereArgs. Returns the
	 * count of updated rows, or -1 on error.
	 */
	public final long updateMessage(ContentValues values, String where, String[] whereArgs){
		long rval = -1;
		try{
			rval = database.update("MESSAGES", values, where, whereArgs);
		} catch(Exception ex){
		}
		return rval;
	}
	
	/**
	 * DATA of the message with the given ID, or null.
	 */
	public final String loadMessageData(String id){
		String result = null;
		try{
			Cursor cursor = database.rawQuery("SELECT DATA From MESSAGES Where ID=?", new String[]{id});
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					result = cursor.getString(0);
				}
				cursor.close();
			}
		} catch(Exception ex){
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Same insert-then-update fallback as insertMessage, for any table name; -1 is returned
	 * whenever the insert itself failed.
	 */
	public final long insertIntoTable(String table,ContentValues values,String where){
		long rval = -1;
		try{
			rval = database.insertOrThrow(table, null, values);
		} catch(Exception ex){
			if(where!=null)
				updateTable(table,values,where);
		}
		return rval;
	}
	
	/**
	 * Reads DATA from TABLES for the row whose integer ID equals id, with the int appended
	 * straight into the SQL text. Returns null when no row matches or the query fails.
	 */
	public final String getDataById(int id){
		String result = null;
		try{
			String sql = ("SELECT * From TABLES where ID=" + id);
			Cursor cursor = database.rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				// Looked up by name, so the result does not depend on the column order of SELECT
				// *.
				int dataColumn = cursor.getColumnIndex("DATA");
				result = cursor.getString(dataColumn);
			}
			if (cursor != null)
				cursor.close();
		} catch(Exception ex){
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Runs SELECT * on the table named tableId and turns each row into a Row of table, copying
	 * every column as a string into the Row slot with the same index. For a table made by
	 * createTable, field0 lands at index 0, and so on. If an exception is thrown partway, the rows
	 * collected so far are returned.
	 */
	public final Vector<Row> loadTable(DataTable table,String tableId){
		Vector<Row> result = new Vector<Row>();
		try{
			String sql = ("SELECT * From " + tableId);
			Cursor cursor = database.rawQuery(sql, null);
			if (cursor != null) {
				String[] names = cursor.getColumnNames();
				if (cursor.moveToFirst()) {
					do {
						Row row = new Row(table);
						for(int i=0;i<names.length;i++){
							row.setValueAt(i, cursor.getString(i));
						}
						result.add(row);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} catch(Exception ex){
		}
		return result;
	}
	
	/**
	 * Builds CREATE TABLE IF NOT EXISTS with one TEXT column per non-null Column, named field plus
	 * that Column's position in cols. Null entries are skipped but keep their place in the
	 * numbering: for [a, null, c] the columns are field0 TEXT, field2 TEXT. An existing table
	 * keeps its columns, and execSQL errors are not caught here but reach the caller.
	 */
	public final void createTable(String tableId,Vector cols){
		String columSyntax = "";
		if(cols!=null){
			int count = cols.size();
			for(int i=0;i<count;i++){
				
				Column col = (Column)cols.elementAt(i);
				if(col == null)
					continue;
				
				if(columSyntax.length() > 0)
					columSyntax += ", ";
				columSyntax += ("field" + i + " TEXT");
			}
		}

		database.execSQL("CREATE TABLE IF NOT EXISTS " + tableId + " (" + columSyntax + ");");
	}
	
	/**
	 * Returns one Message per MESSAGES row whose OWNER equals userId, each built from the row's
	 * DATA string, in cursor order. On an error the messages read so far are returned.
	 */
	public final Vector<Message> loadMessagesByOwner(String userId){
		Vector<Message> result = new Vector<Message>();
		try{
			String where = "OWNER=?";
			String sql = ("SELECT * From MESSAGES Where " + where);
			// String.valueOf turns a null userId into the text null, so the bound argument is
			// never null.
			Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(userId)});
			if (cursor != null) {
				
				int dataColumn = cursor.getColumnIndex("DATA");
				
				if (cursor.moveToFirst()) {
					do {
						String str = cursor.getString(dataColumn);
						result.add(new Message(str));
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} catch(Exception ex){
			ex.printStackTrace();
		}
		return result;
	}
	
	
}
