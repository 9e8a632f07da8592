package com.quaberix.flexcoder2.map;

import android.os.AsyncTask;

import com.google.maps.android.data.geojson.GeoJsonLayer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONObject;

/**
 * Loads a JSON document from a URL, then builds a layer on the map or keeps the data until there
 * is one.
 */
final class JsonLoadTask extends AsyncTask<String, Void, JSONObject> {
	final MapItem host;

	JsonLoadTask(MapItem host) {
		this.host = host;
	}

	/**
	 * Only uri[0] is used. Lines are joined without separators. Any network or JSON failure
	 * returns null.
	 */
	private static JSONObject fetchJson(String... uri) {
		URL url;
		JSONObject json = null;
		StringBuilder jsonString = new StringBuilder();
		String line;
		try {
			url = new URL(uri[0]);
			InputStream inputStream = url.openStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(
					inputStream));
			while ((line = br.readLine()) != null) {
				jsonString.append(line);
			}
			br.close();
			inputStream.close();
			json = new JSONObject(jsonString.toString());
		} catch (Exception e) {}
		
		return json;
	}

	/** 백그라운드에서 실행, 결과를 JSON 파싱하여 JSONObject로 전달 */
	@Override
	protected final JSONObject doInBackground(String... uri) {
		return fetchJson(uri);
	}

	/** 테스크가 종료된 때 호출. 지도가 있으면 결과 값을 지도에 뿌리고, 없으면 보관한다. */
	@Override
	protected final void onPostExecute(JSONObject result) {
		if ( result != null ) {
			// A non-null getMap() builds the layer now. Otherwise the JSON is kept in
			// geoJsonData.
			if ( host.getMap() != null )
			{
				host.geoJsonLayer = new GeoJsonLayer(host.getMap(), result);
				
				host.geoJsonLayer.addLayerToMap();
			}
			else
				host.geoJsonData = result;
		}
	}
}
