/*
 * Holds ValueRecord rows and the column names they may use. createRecord only links a new record
 * to this set without adding it, so addRecord must follow. findName returns the name itself when
 * it is registered and null otherwise.
 */
package com.quaberix.flexcoder2.items;

import java.util.Vector;

public final class RecordSet {
   public Vector<ValueRecord> records;
   public Vector<String> names;
   public RecordSet() { records = new Vector(); names = new Vector(); }
   public final ValueRecord createRecord() { if(records == null) records = new Vector(); return new ValueRecord(this); }
   public final String findName(String name) { if((names != null) && names.contains(name)) return name; return null; }
   public final void addRecord(ValueRecord r) { if(records == null) records = new Vector(); records.addElement(r); }
   public final int getRecordCount() { return (records != null ? records.size() : 0); }
   public final void addName(String name) { if(names != null) names.addElement(name); }
}
