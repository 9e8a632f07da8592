package com.quaberix.flexcoder2.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.quaberix.flexcoder2.actions.DateAddFunction;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * General helpers: null checks, date parsing, labels, storage folders and screen size.
 */
public final class Utilities {

	/**
	 * True for null and for an empty string.
	 */
	public static boolean isNull(Object o) {
		return o == null || (o instanceof String && ((String) o).length() == 0);
	}

	public static boolean isNotNull(Object o) {
		return !isNull(o);
	}

	/**
	 * Parses a date in one of the date formats of DateAddFunction (day, month and year in any of
	 * the given orders and separators), optionally followed by a time (HH:mm:ss or HH:mm). Null
	 * when the text is no such date.
	 */
	public static Calendar getDate(String value) {
		if (value == null) {
			return null;
		}
		String text = value.trim();
		String[] timeFormats = { "", " HH:mm:ss", " HH:mm" };
		for (String format : DateAddFunction.dateFormats) {
			for (String timeFormat : timeFormats) {
				SimpleDateFormat sdf = new SimpleDateFormat(format.replace("mm", "MM") + timeFormat);
				sdf.setLenient(false);
				ParsePosition pos = new ParsePosition(0);
				Date date = sdf.parse(text, pos);
				if (date != null && pos.getIndex() == text.length()) {
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					return cal;
				}
			}
		}
		return null;
	}

	/**
	 * A label as shown on a button: trimmed, never null.
	 */
	public static String norm(String value) {
		return value == null ? "" : value.trim();
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * Creates a folder: the absolute path, else the relative one under external storage. Never
	 * throws.
	 */
	public static void mkdirs(String absolutePath, String externalPath) {
		try {
			File dir = new File(absolutePath);
			if (dir.isDirectory() || dir.mkdirs()) {
				return;
			}
			File ext = new File(Environment.getExternalStorageDirectory(), externalPath);
			if (!ext.isDirectory()) {
				ext.mkdirs();
			}
		} catch (Exception e) {
			Logger.debug(Utilities.class.getName(), "mkdirs", ExceptionUtils.convertToString(e), 0);
		}
	}

	/**
	 * Width and height of the screen in pixels.
	 */
	public static int[] getScreenPixels(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}

	/**
	 * The longest side of a width/height pair.
	 */
	public static int longest(int[] size) {
		return Math.max(size[0], size[1]);
	}
}
