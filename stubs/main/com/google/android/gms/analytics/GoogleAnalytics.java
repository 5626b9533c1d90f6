// Stand-in for Google Play services analytics (not to be had here): one instance per process that
// makes trackers and logs activity starts and stops.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
	static GoogleAnalytics inst = null;

	public static GoogleAnalytics getInstance(Context context) {
		if (inst == null)
			inst = new GoogleAnalytics();
		return inst;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	/**
	 * Only logs the class name; the real one reports the start to Analytics.
	 */
	public void reportActivityStart(Activity activity) {
		Log.d("analytics", "activity start: " + activity.getClass().getName());
	}

	public void reportActivityStop(Activity activity) {
		Log.d("analytics", "activity stop: " + activity.getClass().getName());
	}
}
