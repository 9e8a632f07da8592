package com.quaberix.flexcoder2.managers;

import com.quaberix.flexcoder.http.AsyncHttpResponseHandler;
import com.quaberix.flexcoder2.interfaces.ResponseListener;

import javax.net.ssl.SSLException;

import org.apache.http.Header;

/**
 * Relays one AppDataLoader request to its listener: onHttpConnect with the URL when the request
 * starts, onReturn with the reply once it has been applied, onError on a failure (the flag tells a
 * certificate error).
 */
final class LoaderResponseHandler extends AsyncHttpResponseHandler {
	static final int TEMPLATE = 0;
	static final int SERVICE = 1;
	static final int CONTENT_CHECK = 2;

	final int mode;
	final ResponseListener listener;
	final String url;

	LoaderResponseHandler(int mode, ResponseListener listener, String url) {
		this.mode = mode;
		this.listener = listener;
		this.url = url;
	}

	@Override
	public final void onStart() {
		listener.onHttpConnect(url);
	}

	@Override
	public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		try {
			if (mode == TEMPLATE) {
				AppDataLoader.getInstance().applyDefinition(responseBody);
			} else if (mode == SERVICE) {
				AppDataLoader.getInstance().applyServiceResult(responseBody);
			}
		} catch (Exception e) {
			listener.onError(e, false);
			return;
		}
		listener.onReturn(responseBody);
	}

	@Override
	public final void onFailure(Throwable error, String content) {
		Exception e = error instanceof Exception ? (Exception) error : new Exception(error);
		listener.onError(e, error instanceof SSLException);
	}
}
