/*
 * Downloads category XML from the first URL given to execute, then parses and stores the
 * categories on a background thread. The parsed list is handed to the listener on the main thread.
 * Storing uses the DAO of the helper passed to the two-argument constructor. With the one-argument
 * constructor the helper is null, so the storing step throws, the exception is caught and printed,
 * and the list is still delivered.
 */
package de.ralberex.az.data;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class XMLTaskGetCategories extends AsyncTask<String, Void, List<ACCategory>>  {
	
	public interface OnCategoryDownloadTaskCompleted {
		void onCategoryDownloadTaskCompleted(List<ACCategory> cats);
	}
	
	private OnCategoryDownloadTaskCompleted listener;
	
	private DatabaseHelper helper;
	
	public XMLTaskGetCategories(OnCategoryDownloadTaskCompleted listener) {
		this.listener = listener;
	}
	
	public XMLTaskGetCategories(OnCategoryDownloadTaskCompleted listener, DatabaseHelper helper) {
		this.listener = listener;
		this.helper = helper;
	}

	@Override
    protected void onPostExecute(List<ACCategory> cats) {
		listener.onCategoryDownloadTaskCompleted(cats);
    }
	    	
	//Method that executes a Get and retrieves the answer as an String
	public String getXmlFromUrl(String str) {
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
	
	public void doInserts(List<ACCategory> cats) {
		  for(ACCategory mcat:cats) {
			   try {
				   // createOrUpdate updates a row whose id already exists and inserts otherwise,
				   // so repeated downloads do not duplicate categories. A failing row is printed
				   // and the rest continue.
				   helper.getCategoryDao().createOrUpdate(mcat);
			   } catch (SQLException e) {
				   e.printStackTrace();
			   }
		  }
	 }
	    
	@Override
	protected List<ACCategory> doInBackground(String... params) {
		
		InputStream inputStream;
		// Stays null when execute gets no URL, and the listener then receives null.
		List<ACCategory> cats = null;
		
		if(params.length!=0){
			String cat_url = params[0];
			String response = getXmlFromUrl(cat_url);
	        // getBytes uses the platform default charset to turn the downloaded text back into
	        // bytes for the parser.
	        inputStream = new ByteArrayInputStream(response.getBytes());
	        cats = XMLParser.parseCats(inputStream);
	        final List<ACCategory> parsedCats = cats;
	      
	        try {
	        	// store all parsed categories in one batch
	        	helper.getCategoryDao().callBatchTasks(new Callable<Void>() {
					@Override
					public Void call() throws Exception {
						doInserts(parsedCats);
						return null;
					}
				});
	     
	        }
	        catch(Exception ex) { ex.printStackTrace(); }
	        
	    }
		return cats;
			
	}

}
