/*
 * Hands out increasing integer ids per counter code, and records each id handed out or stored in a
 * per-code table that maps the id to itself.
 */
package com.quaberix.flexcoder2.managers;

import com.quaberix.flexcoder2.tools.Utilities;

import java.util.Enumeration;
import java.util.Hashtable;

public final class SequenceManager { 
	private static SequenceManager instance;
	 
	private SequenceManager(){
		for (int i = 0; i < counters.length; i++) { 
			counters[i] = 0; 
			caches[i] = new Hashtable(); 
		}
	}
	
	public static synchronized SequenceManager getInstance(){
		if(Utilities.isNull(instance)){
			instance = new SequenceManager();
		}
		return instance;
	}
	
	// counter codes 
	public static int PAGES = 1;
	public static int ITEMS = 2;
	public static int EVENTS = 3;
	public static int code4 = 4;
	public static int code5 = 5;
	public static int code6 = 6;
	public static int code7 = 7;
	public static int MARKERS = 8;
	public static int code9 = 9;
	public static int code10 = 10;
	/** Data source ids and report setting ids, each on a code of its own. */
	public static int DATA_SOURCES = code4;
	public static int REPORT_SETTINGS = code5;
	/**
	 * Indexes are counter codes; only 0 to 499 are valid, and any other code throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public int[] counters = new int[500];
	public Hashtable[] caches = new Hashtable[counters.length]; 
	

	/**
	 * Increments, then records: with counters[PAGES] at 3, this returns 4 and stores 4 in
	 * caches[PAGES].
	 */
	public final int nextCounter(int counterId) { 
		counters[counterId]++; 
		storeValue(counterId, counters[counterId]);
		return counters[counterId];
	} 
	 

	/**
	 * Records value and raises the counter to it if higher, so after storeValue(ITEMS, 10) the
	 * next nextCounter(ITEMS) returns 11; a lower value leaves the counter as it is.
	 */
	public final void storeValue(int counterId, int value) {
		caches[counterId].put(value, value);
		if (counters[counterId] < value) 
			counters[counterId] = value; 
	} 
	 
	 
	/**
	 * Returns the stored mapping for value, or value itself when it was never stored; since stored
	 * entries map to themselves, both cases give value.
	 */
	public final int lookup(int counterId, int value) { 
		Hashtable cache = caches[counterId];
		if (cache == null || !cache.containsKey(value)) 
			return value; 
		return ((Integer)cache.get(value)).intValue(); 
	}
	
	/**
	 * Sets every stored entry back to map to itself.
	 */
	public final void resetEntries(int counterId) { 
		Hashtable cache = caches[counterId]; 
		if (cache != null) { 
			Enumeration e = cache.keys(); 
			while (e.hasMoreElements()) { 
				Integer id = (Integer)e.nextElement();
				cache.put(id, id); 
			} 
	 } 
	}
}
