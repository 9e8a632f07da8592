/*
 * Opens a local file in an external viewer app. If the file exists, it builds an ACTION_VIEW
 * intent with a MIME type chosen from the end of the file name and starts it from the main
 * activity. If no app can handle the intent, it shows a toast.
 */
package com.quaberix.flexcoder2.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

final class FileOpener implements Runnable {
	final DynamicActivity activity;

	final String filePath;

	FileOpener(final DynamicActivity activity, final String filePath) {
		this.activity = activity;
		this.filePath = filePath;

	}

	public final void run() {
		final File file = new File(filePath);

		// A missing file produces no intent and no message.
		if (file.exists()) {
			final Uri path = Uri.fromFile(file);
			final Intent intent = new Intent(Intent.ACTION_VIEW);

			// Endings are tested lower-cased and in this order. endsWith includes no dot, so
			// "report.pdf" matches and so does a name merely ending in "pdf". An ending matching
			// no branch, such as "png", leaves the intent with no data or type.
			if (filePath.toLowerCase().endsWith("pdf")) {
				intent.setDataAndType(path, "application/pdf");
			} else if (filePath.toLowerCase().matches(".*\\.xl\\w*")) {
				// An extension starting with "xl": xls, xlsx, xlsm, xlt ...
				intent.setDataAndType(path, "application/vnd.ms-excel");
			} else if (filePath.toLowerCase().endsWith("pot")
					|| filePath.toLowerCase().endsWith("pps")
					|| filePath.toLowerCase().endsWith("ppt")) {
				intent.setDataAndType(path, "application/vnd.ms-powerpoint");
			} else if (filePath.toLowerCase().endsWith("doc")
					|| filePath.toLowerCase().endsWith("docx")
					|| filePath.toLowerCase().endsWith("dot")) {
				intent.setDataAndType(path, "application/msword");
			} else if (filePath.toLowerCase().endsWith("rtf")) {
				intent.setDataAndType(path, "application/rtf");
			} else if (filePath.toLowerCase().endsWith("rar")
					|| filePath.toLowerCase().endsWith("zip")) {
				intent.setDataAndType(path, "application/zip");
			}

			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			try {
				DynamicActivity.activityInstance.startActivity(intent);
			} catch (final ActivityNotFoundException e) {
				// Raised when no installed app handles the intent, so the user gets a short toast
				// instead of a crash.
				Toast.makeText(DynamicActivity.activityInstance.getBaseContext(),
						"program to view the file could not be found",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
