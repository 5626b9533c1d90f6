// Stand-in for Google Play services' connection result (not to be had here): an error code and,
// when there is one, the activity that resolves it.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {
	final int errorCode;
	final Intent resolution;

	public ConnectionResult(int errorCode, Intent resolution) {
		this.errorCode = errorCode;
		this.resolution = resolution;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public boolean hasResolution() {
		return resolution != null;
	}

	public void startResolutionForResult(Activity activity, int requestCode)
			throws IntentSender.SendIntentException {
		// Starts a plain Intent; the real one sends its PendingIntent with
		// startIntentSenderForResult.
		activity.startActivityForResult(resolution, requestCode);
	}
}
