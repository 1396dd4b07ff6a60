package de.ralberex.az.gcm;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Sends the push registration id to the app's server. Runs on a background thread.
 */
public final class ServerUtilities {

	static final String SERVER_URL = "http://newsapp.example/app/push_register.php";

	/**
	 * Posts the id and marks it as registered on the server when the server answered.
	 */
	public void register(Context context, String regId) {
		String url;
		try {
			url = SERVER_URL + "?plattform=android&regId=" + URLEncoder.encode(regId, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
		// Already on a background thread, so the POST runs here and its answer is read at once.
		String answer = new GCMSendToDatabase().doInBackground(url);
		if (answer.length() > 0) {
			GCMRegistrar.setRegisteredOnServer(context, true);
		}
	}
}
