// Stand-in for the game's native half, which implements Plugin.notifySignal: a Robolectric shadow,
// named in robolectric.properties, that logs each signal and keeps them in order.
package com.syreza.shared;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Plugin.class)
public class ShadowPlugin {
	/** Each signal received, as "CODE XML". */
	public static final List<String> signals = new ArrayList<String>();

	@Implementation
	protected static void notifySignal(int code, String xml) {
		Log.d("native", "notifySignal(): " + code + " " + xml);
		signals.add(code + " " + xml);
	}

	/**
	 * For the tests' @After: Robolectric keeps static fields between tests, so the signals, the
	 * process-wide handle and the stand-ins' test settings start anew, as with a new process.
	 */
	public static void reset() {
		signals.clear();
		GooglePlayServiceHandle.inst = null;
		GoogleApiClient.setFailure(null);
		GoogleCloudMessaging.setFailing(false);
	}
}
