package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Stand-in for the analytics tracker: keeps the screen name, sends no hit anywhere.
 */
public class Tracker {

	private String screenName;

	public void setScreenName(String name) {
		screenName = name;
	}

	public void send(Map<String, String> hit) {
	}
}
