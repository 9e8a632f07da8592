package com.quaberix.flexcoder2.datasource;

// report settings entry object
final class SettingEntry {
	// key and value of setting
	public String key;
	/**
	 * putSetting replaces whole entries rather than editing these fields.
	 */
	public String value;

	// attached report settings object
	final ReportSettings owner;

	/**
	 * constructs setting entry for the given report settings object
	 *
	 * @param parent owning settings object
	 * @param settingKey setting key
	 * @param settingValue setting value
	 */
	SettingEntry(final ReportSettings parent, final String settingKey, final String settingValue) {
		owner = parent;
		key = settingKey;
		value = settingValue;
	}

}
