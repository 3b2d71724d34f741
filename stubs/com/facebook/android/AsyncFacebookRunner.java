/*
 * Stand-in for the Facebook Android SDK's AsyncFacebookRunner: the app only creates one around its
 * Facebook object and posts through Facebook.request itself.
 */
package com.facebook.android;

public class AsyncFacebookRunner {

	/**
	 * The Facebook object is ignored here, unlike the SDK, whose runner keeps it to run its
	 * requests on a background thread.
	 */
	public AsyncFacebookRunner(Facebook fb) {
	}
}
