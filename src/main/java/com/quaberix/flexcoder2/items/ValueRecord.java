/*
 * Maps one record's names to values and ties them to an owning RecordSet. setValue stores a pair
 * only when both are non-null and the owner has registered the name, yet it always returns true.
 */
package com.quaberix.flexcoder2.items;

import java.util.Hashtable;

public final class ValueRecord {
   public RecordSet owner;
   public Hashtable<String, String> values;
   public ValueRecord(RecordSet rs) { owner = rs; values = new Hashtable(); }
   public final String getValue(String name) { if((values != null) && values.containsKey(name)) return values.get(name); return null; }
   public final boolean setValue(String name, String value) {
      if((name != null) && (value != null)) {
         if(values == null) values = new Hashtable();
         if((owner != null) && (owner.findName(name) != null)) values.put(name, value);
      }
      return true;
   }
}
