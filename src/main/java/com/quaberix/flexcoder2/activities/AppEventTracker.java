package com.quaberix.flexcoder2.activities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Class to manage events that are open, closed etc
 */
public final class AppEventTracker {

	/** Open app event */
	public static String APP_OPEN_EVENT = "APP_OPEN";

	/** Close app event */
	public static String APP_CLOSE_EVENT = "APP_CLOSE";

	/** App brought to foreground event */
	public static String APP_FOREGROUND_EVENT = "APP_FOREGROUND";

	/** App moved to background event */
	public static String APP_BACKGROUND_EVENT = "APP_BACKGROUND";

	/** Counter for ids */
	private static AtomicInteger idCounter = new AtomicInteger();

	/** LinkedHashMap for event ids to names */
	private static Map<Integer, String> eventNames = new LinkedHashMap<Integer, String>();

	private static List<Integer> pendingIds = new ArrayList<Integer>();

	/**
	 * Process and save an incoming event
	 * 
	 * @param eventName
	 */
	public static int registerEvent(final String eventName) {
		// Ids start at 0 and only increase. Taking the id and inserting it under the lock keeps
		// the map's order equal to the id order.
		int registeredId = 0;

		synchronized (eventNames) {
			registeredId = idCounter.getAndIncrement();
			eventNames.put(registeredId, eventName);
		}

		return registeredId;
	}

	/**
	 * Remove pending open events
	 */
	public static void removeOpenEvents() {
		removeEventsNamed(APP_OPEN_EVENT);
	}

	/**
	 * Remove foreground events
	 */
	public static void removeForegroundEvents() {
		removeEventsNamed(APP_FOREGROUND_EVENT);
	}

	/**
	 * Check if a event of the specified name is pending
	 * 
	 * @param eventName
	 * @return
	 */
	public static boolean hasEvent(final String eventName) {
		// This is an exact, case-sensitive match, while removal ignores case.
		return eventNames.containsValue(eventName);
	}

	/**
	 * Clear out events
	 */
	public static void clearEvents() {
		synchronized (eventNames) {
			// The id counter is not reset, so ids keep rising after a clear.
			eventNames.clear();
		}
	}

	/**
	 * Remove all events with the specified name
	 * 
	 * @param eventName
	 */
	private static void removeEventsNamed(final String eventName) {
		// Matching ids are collected first, because removing while iterating the key set throws
		// ConcurrentModificationException.
		synchronized (eventNames) {
			final List<Integer> ids = new ArrayList<Integer>();

			for (final int id : eventNames.keySet()) {
				// A null event name throws NullPointerException here.
				if (eventNames.get(id).equalsIgnoreCase(eventName)) {
					ids.add(id);
				}
			}

			for (final int id : ids) {
				eventNames.remove(id);
			}
		}
	}

}
