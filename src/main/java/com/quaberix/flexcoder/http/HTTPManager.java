/*
 * Runs each HTTP request off the caller's thread: get, post, put and delete all pass to send,
 * which queues execute on a shared pool. execute reports onStart first, then sends the headers,
 * the Content-Type and any body. It reads the reply, from the error stream when the status is 400
 * or above, and ends with onSuccess for a 2xx status or onFailure otherwise. The connection is
 * closed in the finally block whatever the outcome.
 */
package com.quaberix.flexcoder.http;

import android.content.Context;

import com.quaberix.flexcoder2.managers.AppUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.Header;
import org.apache.http.client.HttpResponseException;
import org.apache.http.message.BasicHeader;

/**
 * The project's asynchronous HTTP client: each call returns at once and runs the request on a
 * background thread over HttpURLConnection, then reports to the response handler.
 */
public final class HTTPManager {
	/**
	 * Milliseconds, used for both the connect and the read timeout, so a stalled server ends in
	 * onFailure with a null body after 10 s.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * A cached pool reuses idle threads and creates new ones on demand, so concurrent requests run
	 * in parallel. The threads are daemons and do not keep the process alive.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(final Runnable r) {
			final Thread thread = new Thread(r, "HTTPManager");
			thread.setDaemon(true);
			return thread;
		}
	});

	private HTTPManager() {
	}

	/**
	 * GET sends no body, so params is not sent.
	 */
	public static void get(Context context, String url, PostRequestParams params, Header[] headers, AsyncHttpResponseHandler handler) {
		// Both params and the content type are dropped here, so a GET carries a Content-Type only
		// if one is in headers.
		send("GET", url, headers, null, null, handler);
	}

	public static void post(Context context, String url, Header[] headers, PostRequestParams params, String contentType, AsyncHttpResponseHandler handler) {
		send("POST", url, headers, params, contentType, handler);
	}

	public static void put(Context context, String url, Header[] headers, PostRequestParams params, String contentType, AsyncHttpResponseHandler handler) {
		send("PUT", url, headers, params, contentType, handler);
	}

	public static void delete(Context context, String url, Header[] headers, PostRequestParams params, String contentType, AsyncHttpResponseHandler handler) {
		send("DELETE", url, headers, params, contentType, handler);
	}

	private static void send(final String method, final String url, final Header[] headers, final PostRequestParams params,
			final String contentType, final AsyncHttpResponseHandler handler) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				execute(method, url, headers, params, contentType, handler);
			}
		});
	}

	private static void execute(String method, String url, Header[] headers, PostRequestParams params, String contentType,
			AsyncHttpResponseHandler handler) {
		// Called before connecting, so onStart comes before the outcome callback on the same
		// handler.
		handler.sendStart();
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (headers != null) {
				for (Header header : headers) {
					connection.setRequestProperty(header.getName(), header.getValue());
				}
			}
			// Set after the headers loop, so this value replaces any Content-Type given in
			// headers.
			if (contentType != null) {
				connection.setRequestProperty("Content-Type", contentType);
			}
			if (params != null) {
				byte[] body = params.getBytes();
				connection.setDoOutput(true);
				// A fixed length sends a Content-Length header instead of chunking. Params with no
				// stream send a zero-length body.
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			int status = connection.getResponseCode();
			// getInputStream throws for error statuses, so the error stream is read instead. It
			// can be null, hence the check below.
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			byte[] responseBody = null;
			if (in != null) {
				responseBody = AppUtils.readStreamBytes(in);
				in.close();
			}
			// Any status outside 200-299, such as a 304, is reported through onFailure.
			if (status >= 200 && status < 300) {
				handler.sendSuccess(status, responseHeaders(connection), responseBody);
			} else {
				handler.sendFailure(new HttpResponseException(status, connection.getResponseMessage()),
						responseBody != null ? new String(responseBody, "UTF-8") : null);
			}
		} catch (Exception e) {
			// With no looper the callbacks run inline, so an exception thrown inside onSuccess
			// also lands here and causes a second callback, onFailure.
			handler.sendFailure(e, null);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static Header[] responseHeaders(HttpURLConnection connection) {
		Vector<Header> headers = new Vector<Header>();
		for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
			// The status line comes under a null name.
			if (field.getKey() == null) {
				continue;
			}
			for (String value : field.getValue()) {
				headers.add(new BasicHeader(field.getKey(), value));
			}
		}
		return headers.toArray(new Header[headers.size()]);
	}
}
