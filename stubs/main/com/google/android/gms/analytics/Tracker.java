// Stand-in for Google Play services analytics (not to be had here): a tracker that logs each hit
// with its id, app name and version instead of sending it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	final String trackingId;
	String appName;
	String appVersion;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setAppName(String name) {
		appName = name;
	}

	public void setAppVersion(String version) {
		appVersion = version;
	}

	public void send(Map<String, String> hit) {
		// Only logs the hit; the real tracker sends it to Analytics.
		Log.d("analytics", trackingId + " " + appName + " " + appVersion + " " + hit);
	}
}
