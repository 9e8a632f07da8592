/*
 * Runs on the UI thread after a successful download: it passes the saved file path to the main
 * activity, then closes the downloader activity.
 */
package com.quaberix.flexcoder2.activities;

final class DownloadSuccessRunnable implements Runnable {

	final FileDownloadTask task;

	DownloadSuccessRunnable(final FileDownloadTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		// Any exception is swallowed, so a failed dispatch also skips finish().
		try {
			DynamicActivity.activityInstance.dispatchMessage(OfficeFileDownloaderActivity.filePath);
			this.task.activity.finish();
		} catch (final Exception e) {
		}
	}
}
