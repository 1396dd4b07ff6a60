package com.crashlytics.android;

import android.content.Context;

/**
 * Stand-in for the crash reporting SDK: start is the one call the app makes, and no report
 * leaves this machine.
 */
public class Crashlytics {

	public static void start(Context context) {
	}
}
