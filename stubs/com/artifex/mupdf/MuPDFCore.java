// Plain stand-in for the native PDF renderer core the PDF viewer was built against (not served, a
// native library). It renders nothing: it opens the file, checks that it is a PDF and counts its
// pages from the page objects it can see.
package com.artifex.mupdf;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuPDFCore {
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
	private static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");

	private int pageCount;

	public MuPDFCore(String path) throws Exception {
		byte[] data = readAll(path);
		String text = new String(data, "ISO-8859-1");
		if (!text.startsWith("%PDF"))
			throw new Exception("not a PDF file: " + path);
		Matcher pages = PAGE.matcher(text);
		while (pages.find())
			pageCount++;
		if (pageCount == 0) {
			// Page objects inside compressed object streams are not visible; the page tree count is.
			Matcher count = COUNT.matcher(text);
			while (count.find())
				pageCount = Math.max(pageCount, Integer.parseInt(count.group(1)));
		}
		if (pageCount == 0)
			pageCount = 1;
	}

	private static byte[] readAll(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	public int countPages() {
		return pageCount;
	}

	public void onDestroy() {
		pageCount = 0;
	}
}
