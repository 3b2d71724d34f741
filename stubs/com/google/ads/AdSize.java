/*
 * Stand-in for the Google ads SDK's AdSize: the ad service is not rebuilt here. BANNER is 320x50 dp.
 */
package com.google.ads;

public class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);

	final int width;
	final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
