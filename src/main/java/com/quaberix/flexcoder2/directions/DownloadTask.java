/*
 * First stage of a directions request: downloads the URL on a background thread, then, on the UI
 * thread, hands the response body to a ParseTask for the same request.
 */
package com.quaberix.flexcoder2.directions;

import android.os.AsyncTask;
import android.util.Log;

final class DownloadTask extends AsyncTask<String, Void, String> {

	final DirectionsRequest request;
	
	DownloadTask(DirectionsRequest request) {
		this.request = request;
	}

	private String fetch(String... url) {
		String data = "";
		try {
			data = DirectionsRequest.download(url[0]);
		} 
		catch(Exception e){
			Log.d("Background Task", e.toString());
		}
		// A failed download gives "", which ParseTask cannot parse, so the listener then receives
		// no routes.
		return data;
	}
	
	/** Executing with download process in background */
	@Override
	protected final String doInBackground(String... url) {
		return fetch(url);
	}
	
	@Override
	protected final void onPostExecute(String result) {
		
		super.onPostExecute(result);			
		
		new ParseTask(request).execute(result);
		
	}
}
