/*
 * Percent-encodes each path segment of the opener's URL and starts the office file downloader with
 * the result as its "url" extra. Protocol and authority are kept unchanged. The query and fragment
 * are dropped, because only getPath() is rebuilt. If the URL cannot be parsed, the raw string is
 * passed on unchanged.
 */
package com.quaberix.flexcoder2.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

final class EncodedUrlLauncher implements Runnable {

	final OfficeOpener runner;

	EncodedUrlLauncher(final OfficeOpener runner) {
		this.runner = runner;
	}

	@Override
	public final void run() {
		Intent intent = new Intent(DynamicActivity.activityInstance,
				OfficeFileDownloaderActivity.class);
		String urlEncoded = runner.url;
		Bundle bundle = new Bundle();
		try {
			URL url = new URL(runner.url);
			String[] pathArr = url.getPath().split("/");

			StringBuilder builder = new StringBuilder();
			builder.append(url.getProtocol());
			builder.append("://");
			builder.append(url.getAuthority());

			for (String segment : pathArr) {
				// URLEncoder form-encodes a space as "+", so that is rewritten to "%20": "my
				// file.doc" becomes "my%20file.doc". A literal "+" was already encoded as "%2B"
				// and is untouched.
				builder.append(URLEncoder.encode(segment, "UTF-8").replace("+",
						"%20"));
				builder.append("/");
			}
			try {
				// Drops the slash appended after the last segment.
				builder = builder.delete(
						builder.toString().length() - 1,
						builder.toString().length());
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.e("builder str ", builder.toString());
			urlEncoded = builder.toString();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		bundle.putString("url", urlEncoded);
		intent.putExtras(bundle);
		DynamicActivity.activityInstance.startActivity(intent);
	}
}
