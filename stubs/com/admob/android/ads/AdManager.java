/*
 * Stand-in for the AdMob SDK's AdManager (an ad service, not rebuilt here). No ads are served, so
 * the test devices change nothing.
 */
package com.admob.android.ads;

public class AdManager {
	public static void setTestDevices(String[] devices) {
	}
}
