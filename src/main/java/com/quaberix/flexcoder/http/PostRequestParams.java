package com.quaberix.flexcoder.http;

import java.io.ByteArrayOutputStream;

/**
 * Body of a POST, PUT or DELETE request: the bytes written to the given stream.
 */
public final class PostRequestParams {
	private final ByteArrayOutputStream body;

	public PostRequestParams(final ByteArrayOutputStream body) {
		this.body = body;
	}

	public final byte[] getBytes() {
		return body != null ? body.toByteArray() : new byte[0];
	}
}
