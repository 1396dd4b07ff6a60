/*
 * Sends a GET request on a background thread to the first URL passed to execute and returns the
 * response body, which onPostExecute then ignores. With no URL the result is null.
 */
package de.ralberex.az.data;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ReportingTask extends AsyncTask<String, Void, String> {
	
	@Override
	protected String doInBackground(String... params) {
		String response = null;
		if(params.length!=0){				
			response = callUrl(params[0]);

	    }
		return response;
	}
	
	@Override
	protected void onPostExecute(String result) {
	}
	
	
	/**
	 * Returns the body lines joined without line breaks when the status is 200, and an empty
	 * string for any other status. If an exception is printed, it returns whatever was read before
	 * it.
	 */
	public String callUrl(String str) {
		StringBuffer buffer = new StringBuffer("");
		String line = "";
		try {
			URL url = new URL(str);
			HttpURLConnection urlconnection = (HttpURLConnection) url.openConnection();
			urlconnection.setRequestMethod("GET");
			urlconnection.connect();

			int responseCode = urlconnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream stream = urlconnection.getInputStream();
				BufferedReader bf = new BufferedReader(new InputStreamReader(stream));
				while ((line = bf.readLine()) != null) {	  
					buffer.append(line);
				}
				bf.close();
			}	
			urlconnection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buffer.toString();

	}

}
