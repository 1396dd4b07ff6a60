package de.infonline.lib;

import android.content.Context;

/**
 * Stand-in for the audience-measurement SDK's session: the calls the app makes, reaching
 * nothing outside.
 */
public class IOLSession {

	public static void initIOLSession(Context context, String offerIdentifier, boolean debug) {
	}

	public static void onActivityStart() {
	}

	public static void onActivityStop() {
	}

	public static void logEvent(IOLEventType type, String code, String comment) {
	}
}
