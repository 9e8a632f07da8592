package com.quaberix.flexcoder2.activities;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class FileDownloadTask extends AsyncTask<String, Integer, Void> {

	final OfficeFileDownloaderActivity activity;

	ProgressBar progressBar;
	int progress = 0;

	private boolean failed = false;

	public FileDownloadTask(final OfficeFileDownloaderActivity activity,
			final ProgressBar progressBar) {
		this.activity = activity;
		this.progressBar = progressBar;
	}

	public HttpURLConnection connection;

	@Override
	protected final void onPreExecute() {
	}

	@Override
	protected final Void doInBackground(final String... urls) {
		// The file being written; a download broken off midway deletes it.
		File partFile = null;
		try {
			// Resets the state each run. A later IOException only downgrades SUCCESS, so a CANCEL
			// set meanwhile is kept.
			activity.downloadResult = DownloadResult.DOWNLOAD_SUCCESS;
			this.failed = false;

			// This is the reference to the file
			final URL url = new URL(urls[0]);
			Log.i("UI", url.toString());

			// Here comes the streams
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.connect();

			// this will be useful so that you can show a tipical 0-100% progress bar
			final int fileLength = connection.getContentLength();

			// Here is the file creation
			final String extPath = Environment.getExternalStorageDirectory()
					+ "/elrorix/";
			final File newPath = new File(extPath);
			newPath.mkdirs();

			activity.fileName = "Track";

			// Counts every attempt, including ones that reuse an existing file.
			OfficeFileDownloaderActivity.downloadCount++;

			// The name is everything after the last "/" of the raw URL. For example,
			// ".../docs/report.pdf" gives "report.pdf".
			activity.fileName = urls[0].substring(urls[0].lastIndexOf("/") + 1);

			OfficeFileDownloaderActivity.filePath = extPath + activity.fileName;

			final File targetFile = new File(newPath, activity.fileName);

			// A non-empty file of that name is reused without downloading. A missing file has
			// length 0, so it is fetched.
			if (targetFile.length() <= 0) {
				partFile = targetFile;
				final FileOutputStream output = new FileOutputStream(targetFile);
				final InputStream input = connection.getInputStream();

				final byte[] buffer = new byte[1024];
				long total = 0;
				int count;
				while ((count = input.read(buffer)) != -1) {
					total += count;
					// Worked example: 51200 of 102400 bytes gives 50.
					activity.progress = (int) (total * 100 / fileLength);
					// report the progress to the UI thread
					publishProgress(activity.progress);
					output.write(buffer, 0, count);
				}

				// close connections
				output.close();
				input.close();
				partFile = null;

				// The result is reported through the shared activity's UI thread, not
				// onPostExecute.
				notifyResult();
			} else {
				notifyResult();
			}

		} catch (final IOException e) {
			this.failed = true;
			if (partFile != null) {
				partFile.delete();
			}
			if (activity.downloadResult == DownloadResult.DOWNLOAD_SUCCESS) {
				activity.downloadResult = DownloadResult.DOWNLOAD_ERROR;
			}
			e.printStackTrace();

			notifyResult();
		}

		return null;
	}

	/**
	 * Only SUCCESS and ERROR post work. CANCEL leaves the UI as it is.
	 */
	private void notifyResult() {
		if (activity.downloadResult == DownloadResult.DOWNLOAD_SUCCESS) {
			DynamicActivity.activityInstance.runOnUiThread(new DownloadSuccessRunnable(this));
		} else if (activity.downloadResult == DownloadResult.DOWNLOAD_ERROR) {
			DynamicActivity.activityInstance.runOnUiThread(new DownloadErrorRunnable(this));
		}
	}

	@Override
	protected final void onProgressUpdate(final Integer... progress) {
		// this method is executed in the UI Thread, so the view can be updated here
		progressBar.setProgress(progress[0]);
	}
}
