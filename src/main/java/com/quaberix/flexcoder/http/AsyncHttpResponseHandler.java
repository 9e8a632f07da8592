package com.quaberix.flexcoder.http;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;

/**
 * Receives the outcome of one HTTPManager request. Callbacks run on the looper of the thread that
 * created the handler, or on the request's worker thread when that thread has no looper.
 * A 2xx status calls onSuccess; any other status calls onFailure with an HttpResponseException and
 * the body as text; a connection failure calls onFailure with the exception and a null body.
 */
public abstract class AsyncHttpResponseHandler {
	private final Handler callbackHandler;

	public AsyncHttpResponseHandler() {
		final Looper looper = Looper.myLooper();
		callbackHandler = looper != null ? new Handler(looper) : null;
	}

	public void onStart() {
	}

	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	}

	public void onFailure(Throwable error, String content) {
	}

	final void sendStart() {
		post(new Runnable() {
			@Override
			public void run() {
				onStart();
			}
		});
	}

	final void sendSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
		post(new Runnable() {
			@Override
			public void run() {
				onSuccess(statusCode, headers, responseBody);
			}
		});
	}

	final void sendFailure(final Throwable error, final String content) {
		post(new Runnable() {
			@Override
			public void run() {
				onFailure(error, content);
			}
		});
	}

	private void post(final Runnable callback) {
		if (callbackHandler != null) {
			callbackHandler.post(callback);
		} else {
			callback.run();
		}
	}
}
