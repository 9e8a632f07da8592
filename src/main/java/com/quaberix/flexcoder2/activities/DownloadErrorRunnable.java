/*
 * Runs on the UI thread after a failed download: it hides the task's progress bar, then has the
 * downloader activity show its error.
 */
package com.quaberix.flexcoder2.activities;

import android.view.View;

final class DownloadErrorRunnable implements Runnable {
	final FileDownloadTask task;

	DownloadErrorRunnable(final FileDownloadTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		this.task.progressBar.setVisibility(View.GONE);
		this.task.activity.showDownloadError();
	}
}
