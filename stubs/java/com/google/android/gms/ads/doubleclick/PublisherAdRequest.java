package com.google.android.gms.ads.doubleclick;

/**
 * Stand-in for the ad client's request; it carries nothing, as the app sets nothing on it.
 */
public class PublisherAdRequest {

	private PublisherAdRequest() {
	}

	public static final class Builder {

		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
