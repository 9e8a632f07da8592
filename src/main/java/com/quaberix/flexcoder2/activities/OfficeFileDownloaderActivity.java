/*
 * Builds a label and a horizontal progress bar in code, starts a FileDownloadTask on the "url"
 * extra, and keeps per-screen state in package-private fields that classes in this package can
 * reach. Back cancels the task and marks the result as cancelled before the screen closes.
 */
package com.quaberix.flexcoder2.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Progress screen for a document download. FileDownloadTask saves the file under /elrorix/ of
 * external storage, sets filePath, and on success the path is dispatched and this screen closes.
 * Back cancels the download.
 */
public final class OfficeFileDownloaderActivity extends Activity {

	/**
	 * Static, so the value is shared by every instance and outlives this screen.
	 */
	public static String filePath;

	public static int downloadCount = 0;

	String fileName;

	int progress = 0;

	/**
	 * Starts as DOWNLOAD_SUCCESS; in this class only onBackPressed changes it, to DOWNLOAD_CANCEL.
	 */
	DownloadResult downloadResult = DownloadResult.DOWNLOAD_SUCCESS;

	private FileDownloadTask task;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		final TextView label = new TextView(this);
		label.setText("Yükleniyor...");
		label.setGravity(Gravity.CENTER);
		final ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		// With a maximum of 100, a progress value of 50 fills half the bar.
		progressBar.setMax(100);
		layout.addView(label, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(layout);

		final Bundle extras = getIntent().getExtras();
		final String url = extras != null ? extras.getString("url") : null;
		// Without a url no task is created and the screen closes at once, so task stays null.
		if (url == null) {
			finish();
			return;
		}
		this.task = new FileDownloadTask(this, progressBar);
		this.task.execute(url);
	}

	final void showDownloadError() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Dosya indirilemedi.");
		// The dialog cannot be dismissed by Back or an outside tap; the OK button and its
		// OfficeDialogDismissListener are the only way out.
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new OfficeDialogDismissListener(this));
		builder.create().show();
	}

	@Override
	public void onBackPressed() {
		this.downloadResult = DownloadResult.DOWNLOAD_CANCEL;
		// task is null when onCreate ended early, so both it and its connection are checked before
		// use.
		if (this.task != null) {
			this.task.cancel(true);
			// Disconnecting as well as cancelling closes the open connection, not only the task.
			if (this.task.connection != null) {
				this.task.connection.disconnect();
			}
		}
		super.onBackPressed();
	}
}
