/*
 * Stand-in for the Google ads SDK's AdRequest: the ad service is not rebuilt here. It only keeps
 * whether the request asks for a test ad.
 */
package com.google.ads;

public class AdRequest {

	boolean testing;

	public void setTesting(boolean testing) {
		this.testing = testing;
	}
}
