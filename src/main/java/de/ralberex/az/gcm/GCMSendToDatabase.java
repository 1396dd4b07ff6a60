package de.ralberex.az.gcm;

import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * POSTs to the URL in params[0] with no body. Returns the response body decoded as UTF-8, or an
 * empty string on any failure.
 */
public class GCMSendToDatabase extends AsyncTask<String, Void, String> {
    @Override
    protected String doInBackground(String... params) {
        HttpPost httppost;
        String newToken = new String();
        HttpClient httpclientGet = new DefaultHttpClient();

        try {
            // request method is POST
            httppost = new HttpPost(params[0]);

            HttpResponse responseGet = httpclientGet.execute(httppost);

            // read the response
            newToken = new String(EntityUtils.toString(responseGet.getEntity(), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpclientGet.getConnectionManager().shutdown();
        }

        return newToken;
    }

    @Override
    protected void onPostExecute(String ents) {
        // The server response is only logged.
        Log.i("Hallo", ents);
    }

}
