package com.quaberix.flexcoder2.tools;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Helpers for exceptions.
 */
public final class ExceptionUtils {
	/**
	 * The stack trace of the throwable as text.
	 */
	public static String convertToString(Throwable t) {
		if (t == null) {
			return "";
		}
		StringWriter writer = new StringWriter();
		PrintWriter printer = new PrintWriter(writer);
		t.printStackTrace(printer);
		printer.flush();
		return writer.toString();
	}
}
