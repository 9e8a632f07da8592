package com.quaberix.flexcoder2.directions;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Builds a Directions request URL and starts an asynchronous download that ends in
 * listener.onRoutesReady.
 */
public final class DirectionsRequest {
	/**
	 * Base address of the directions service; a setting, so a run can point it at another server.
	 */
	public static String baseUrl = "https://maps.googleapis.com/maps/api/directions/";

	RouteListener listener;
	
	/**
	 * From latitude/logitude positions request directions to Google map
	 * Google Directions request string is url?params
	 * <br>Request URL string format
	 * <br><b>https://maps.googleapis.com/maps/api/directions/json?[ variable ]</b>
	 * @param origin start position
	 * @param destination end position
	 * @param routeType walking or car
	 * @param listener receives the decoded routes
	 */
	public DirectionsRequest(LatLng origin, LatLng destination, String routeType, RouteListener listener) {
		this.listener = listener;
		
		// Coordinates go through Double.toString, so the decimal separator is always '.', whatever
		// the locale.
		String strOrigin = "origin=" + origin.latitude + "," + origin.longitude;
		String strDest = "destination=" + destination.latitude + "," + destination.longitude;
		
		String mode = null;
		
		// A null routeType throws here. Any value other than walking or car leaves mode null, and
		// string concatenation writes it as "null".
		if ( routeType.equalsIgnoreCase("walking") )
			mode = "mode=walking";
		else if ( routeType.equalsIgnoreCase("car") )
			mode = "mode=car";

		String parameters = strOrigin + "&" + strDest + "&sensor=false&" + mode + "&key=YOUR_API_KEY";
		String output = "json";
		String url = baseUrl + output + "?"+ parameters;
		
		// The constructor returns at once. The listener is called later, after the download and
		// parse tasks finish.
		new DownloadTask(this).execute(url);
	}
	
	/** A method to download json data from url */
    static String download(String requestURL) throws IOException {
        URL url;
        String data = "";
        HttpURLConnection urlConnection = null;

        InputStream iStream = null;
        try{
            url = new URL(requestURL);

            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.connect();

            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb  = new StringBuffer();

            String line = "";
            while( ( line = br.readLine() ) != null){
                    sb.append(line);
            }

            data = sb.toString();

            br.close();

        }catch(Exception e){
            Log.d("Exception while downloading url", e.toString());
        } finally{
            iStream.close();
            urlConnection.disconnect();
        }
        return data;
     }

}
