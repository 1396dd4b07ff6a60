/*
 * Sends a POST without a body to the URL given as the first parameter on a background thread. It
 * returns the response body decoded as UTF-8, and onPostExecute logs that body. Any failure is
 * printed and leaves the empty string.
 */
package de.ralberex.az.gcm;

import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class GCMSendToDatabase extends AsyncTask<String, Void, String> {
    @Override
    protected String doInBackground(String... params) {
        HttpPost httppost;
        String answer = "";
        HttpClient httpclient = new DefaultHttpClient();

        try {
            // request method is POST
            httppost = new HttpPost(params[0]);

            HttpResponse response = httpclient.execute(httppost);

            // read the response
            answer = new String(EntityUtils.toString(response.getEntity(), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The connection manager is shut down on success and failure alike.
            httpclient.getConnectionManager().shutdown();
        }

        return answer;
    }

    @Override
    protected void onPostExecute(String answer) {
        Log.i("Hallo", answer);
    }

}
