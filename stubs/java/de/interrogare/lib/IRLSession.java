package de.interrogare.lib;

import android.content.Context;

/**
 * Stand-in for the second audience-measurement SDK's session: the calls the app makes, reaching
 * nothing outside.
 */
public class IRLSession {

	public static void initIRLSession(Context context, String offerIdentifier, boolean debug) {
	}

	public static void startSession() {
	}

	public static void terminateSession() {
	}
}
