package com.quaberix.flexcoder2.managers;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.datasource.Base64;
import com.quaberix.flexcoder2.tools.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Static helpers of the runtime: time and dates, string splitting, design-screen sizes, value
 * comparison, files and URLs.
 */
public final class AppUtils {

	/** Design screen: short side (width of a portrait page) and long side, in design units. */
	private static final int DESIGN_SHORT_SIDE = 720;
	private static final int DESIGN_LONG_SIDE = 1280;
	/** Short side of the design screen in dp (720 px at density 2). */
	private static final float DESIGN_SHORT_SIDE_DP = 360f;

	private static final String DATE_FORMAT = "dd/MM/yyyy";
	private static final String TIME_FORMAT = "HH:mm:ss";
	private static final String HOUR_MINUTE_FORMAT = "HH:mm";

	private AppUtils() {
	}

	public static long getCurrentTimeMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * Splits on every occurrence of the separator. Empty fields, trailing ones too, are kept, so
	 * "a||" gives three fields. A null text gives no fields.
	 */
	public static String[] splitOnChar(String text, char separator) {
		if (text == null) {
			return new String[0];
		}
		ArrayList<String> parts = new ArrayList<String>();
		int start = 0;
		int index;
		while ((index = text.indexOf(separator, start)) != -1) {
			parts.add(text.substring(start, index));
			start = index + 1;
		}
		parts.add(text.substring(start));
		return parts.toArray(new String[parts.size()]);
	}

	public static String padTwoDigits(int value) {
		return value >= 0 && value < 10 ? "0" + value : "" + value;
	}

	/**
	 * Replaces every occurrence of the literal text (no regular expression).
	 */
	public static String replaceAllOccurrences(String text, String find, String replacement) {
		if (text == null || find == null || find.length() == 0) {
			return text;
		}
		return text.replace(find, replacement == null ? "" : replacement);
	}

	/**
	 * The date (dd/MM/yyyy) of now shifted by the given number of seconds.
	 */
	public static String dateOffsetString(int seconds) {
		Date date = new Date(System.currentTimeMillis() + seconds * 1000L);
		return new SimpleDateFormat(DATE_FORMAT).format(date);
	}

	public static String getDateString() {
		return new SimpleDateFormat(DATE_FORMAT).format(new Date());
	}

	public static String getTimeString() {
		return new SimpleDateFormat(TIME_FORMAT).format(new Date());
	}

	public static String getTimeHourMinute() {
		return new SimpleDateFormat(HOUR_MINUTE_FORMAT).format(new Date());
	}

	public static int getDayOfMonth() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	/** Month of today, 1 to 12. */
	public static int getMonth() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static int getYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/** Days in the month (1 to 12) of the year. */
	public static int daysInMonth(int month, int year) {
		Calendar cal = new GregorianCalendar(year, month - 1, 1);
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Text size in sp for a style size given on the design screen: scaled by the device's short
	 * side against the design's short side, so text keeps its share of the screen width.
	 */
	public static float textSizeForWidth(int size, Typeface typeface) {
		DynamicActivity activity = DynamicActivity.activityInstance;
		if (activity == null) {
			return size;
		}
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		float shortSideDp = Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density;
		if (shortSideDp <= 0) {
			return size;
		}
		return size * shortSideDp / DESIGN_SHORT_SIDE_DP;
	}

	/**
	 * The file path behind a content or file URI; null when it has none.
	 */
	public static String getRealPathFromUri(Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			String[] projection = { MediaStore.MediaColumns.DATA };
			cursor = DynamicActivity.activityInstance.getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if (column != -1) {
					return cursor.getString(column);
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return uri.getPath();
	}

	/**
	 * Percent-encodes the characters that may not stand in a URL (spaces, quotes, non-ASCII
	 * letters ...) and leaves the URL's own structure characters and existing escapes alone.
	 */
	public static String encodeUrlChars(String url) {
		if (url == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		byte[] bytes = url.getBytes(StandardCharsets.UTF_8);
		for (byte b : bytes) {
			int c = b & 0xff;
			if (c > 0x20 && c < 0x7f && "\"<>\\^`{|}".indexOf(c) == -1) {
				sb.append((char) c);
			} else {
				sb.append('%');
				sb.append(Character.toUpperCase(Character.forDigit(c >> 4, 16)));
				sb.append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
			}
		}
		return sb.toString();
	}

	/** Short side of the design screen, against which "%dw" sizes scale. */
	public static int getMinDisplaySize() {
		return DESIGN_SHORT_SIDE;
	}

	/** Long side of the design screen, against which "%dh" sizes scale. */
	public static int getMaxDisplaySize() {
		return DESIGN_LONG_SIDE;
	}

	/** Width of the design screen, against which "%w" sizes scale. */
	public static int getDesignWidth() {
		return DESIGN_SHORT_SIDE;
	}

	/** Height of the design screen, against which "%h" sizes scale. */
	public static int getDesignHeight() {
		return DESIGN_LONG_SIDE;
	}

	/**
	 * Compares two values with one of the operators "=", "==", "!=", "<>", "<", "<=", ">",
	 * ">=". With numeric set, two numbers compare as numbers and two dates as dates; else, and
	 * for other values, the texts compare. An unknown operator gives false.
	 */
	public static boolean compareValues(String first, String operator, String second, boolean numeric) {
		if (first == null || operator == null || second == null) {
			return false;
		}
		int cmp;
		Double n1 = numeric ? toNumber(first) : null;
		Double n2 = numeric ? toNumber(second) : null;
		Calendar d1 = null;
		Calendar d2 = null;
		if (numeric && (n1 == null || n2 == null)) {
			d1 = Utilities.getDate(first);
			d2 = d1 != null ? Utilities.getDate(second) : null;
		}
		if (n1 != null && n2 != null) {
			cmp = n1.compareTo(n2);
		} else if (d1 != null && d2 != null) {
			cmp = d1.compareTo(d2);
		} else {
			cmp = first.compareTo(second);
		}
		String op = operator.trim();
		if (op.equals("=") || op.equals("==")) {
			return cmp == 0;
		} else if (op.equals("!=") || op.equals("<>")) {
			return cmp != 0;
		} else if (op.equals("<")) {
			return cmp < 0;
		} else if (op.equals("<=")) {
			return cmp <= 0;
		} else if (op.equals(">")) {
			return cmp > 0;
		} else if (op.equals(">=")) {
			return cmp >= 0;
		}
		return false;
	}

	private static Double toNumber(String value) {
		try {
			return Double.valueOf(value.trim());
		} catch (Exception e) {
			return null;
		}
	}

	/** True when the text is a number or a date. */
	public static boolean isNumberOrDate(String value) {
		if (value == null) {
			return false;
		}
		return toNumber(value) != null || Utilities.getDate(value) != null;
	}

	/** True for "true" (any case) and "1". */
	public static boolean isTrueString(String value) {
		if (value == null) {
			return false;
		}
		String v = value.trim();
		return v.equalsIgnoreCase("true") || v.equals("1");
	}

	/** True when the colour is dark enough for light text on it. */
	public static boolean isDarkColor(int color) {
		double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
		return luminance < 128;
	}

	public static byte[] readFileBytes(File file) throws java.io.IOException {
		InputStream in = new FileInputStream(file);
		try {
			return readStreamBytes(in);
		} finally {
			in.close();
		}
	}

	/** Everything left in the stream; the caller closes it. */
	public static byte[] readStreamBytes(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * The file's contents, Base64-encoded, as sent in place of a cached file's key; "" when it
	 * cannot be read.
	 */
	public static String readFileAsBase64(File file) {
		try {
			return new String(Base64.encode(readFileBytes(file)));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Distance in metres between two points given as "latitude;longitude".
	 */
	public static double distanceBetween(String from, String to) {
		String[] a = splitOnChar(from.replace(",", "."), ';');
		String[] b = splitOnChar(to.replace(",", "."), ';');
		float[] results = new float[1];
		Location.distanceBetween(Double.parseDouble(a[0].trim()), Double.parseDouble(a[1].trim()),
				Double.parseDouble(b[0].trim()), Double.parseDouble(b[1].trim()), results);
		return results[0];
	}

	/**
	 * The largest power of two that keeps the decoded image at least the requested size.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			while (reqHeight > 0 && reqWidth > 0 && (halfHeight / inSampleSize) >= reqHeight
					&& (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
}
