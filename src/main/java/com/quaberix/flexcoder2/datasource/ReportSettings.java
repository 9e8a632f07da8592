package com.quaberix.flexcoder2.datasource;

import com.quaberix.flexcoder2.items.ImageSource;
import com.quaberix.flexcoder2.managers.PropertyManager;
import com.quaberix.flexcoder2.managers.SequenceManager;
import com.quaberix.flexcoder2.tools.Utilities;

import java.util.Vector;

// contains default and current values related to display settings
// like report icon resources and sizes
public final class ReportSettings {

	private final String leftLabel = "Left";
	private final String rightLabel = "Right";

	public ImageSource primaryFormat;
	public ImageSource secondaryFormat;
	public String leftWidth = "0";
	public String rightWidth = "0";
	public String spacing = "0";
	public String alignment = "Right";

	// id of this settings object
	public int settingId;

	// scope of this setting
	public String scope = "ALL";

	// settings entries
	public Vector<SettingEntry> entries = new Vector<SettingEntry>();

	// creates new object with given id
	public ReportSettings(int id) {
		// for pre-defined entries
		if (id == -1) {
			// -1 draws a new id from the sequence; an explicit id is passed to storeValue
			// instead.
			id = SequenceManager.getInstance().nextCounter(SequenceManager.REPORT_SETTINGS);
		} else {
			SequenceManager.getInstance().storeValue(SequenceManager.REPORT_SETTINGS, id);
		}

		settingId = id;
	}

	/**
	 * Exact key match, first hit; null when absent.
	 */
	private SettingEntry findEntry(final String key) {
		SettingEntry result = null;
		if (null != entries) {
			for (int i = 0; i < entries.size(); i++) {
				SettingEntry item = entries.elementAt(i);
				if (item.key.compareTo(key) == 0) {
					result = item;
					break;
				}
			}
		}

		return result;
	}

	// returns value of given setting
	public String getSetting(final String key) {
		String result = null;
		SettingEntry entry = findEntry(key);

		if (null != entry)
			result = entry.value;

		return result;
	}

	// adds new setting with given values. removes
	// another if exists
	public void putSetting(final String key, final String value) {
		if (null == entries)
			entries = new Vector<SettingEntry>();
		else
			try {
				// Keeps at most one entry per key; removing null when nothing matched changes
				// nothing.
				entries.remove(findEntry(key));
			} catch (Exception ex) {
			}

		// add new one
		entries.add(new SettingEntry(this, key, value));

		// map related settings
		if (key.compareTo(PropertyManager.bgResourceKey) == 0) {
			// Values that Utilities.isNull flags keep the earlier image source, while the other
			// keys below take the value as is.
			if (!Utilities.isNull(value))
				primaryFormat = new ImageSource(value);
		} else if (key.compareTo(PropertyManager.iconResourceKey) == 0) {
			if (!Utilities.isNull(value))
				secondaryFormat = new ImageSource(value);
		} else if (key.compareTo(PropertyManager.iconMarginKey) == 0) {
			spacing = value;
		} else if (key.compareTo(PropertyManager.iconAlignmentKey) == 0) {
			alignment = value;
		} else if (key.compareTo(PropertyManager.iconWidthKey) == 0) {
			// The width key feeds leftWidth and the height key feeds rightWidth.
			leftWidth = value;
		} else if (key.compareTo(PropertyManager.iconHeightKey) == 0) {
			rightWidth = value;
		}
	}
}
