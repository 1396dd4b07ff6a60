package de.infonline.lib;

/**
 * Stand-in for the audience-measurement SDK's event types: the one the app logs.
 */
public enum IOLEventType {
	ViewAppeared
}
