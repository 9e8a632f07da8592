// Stand-in for the completion callback of the async websocket client library the chat widget was
// built against (not served). Told when a websocket closes or its stream ends; the exception is
// null on a clean close.
package com.b.a.a;

public interface a {
	void onCompleted(Exception ex);
}
