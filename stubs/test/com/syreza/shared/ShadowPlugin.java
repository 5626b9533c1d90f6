// Stand-in for the game's native half, which implements Plugin.notifySignal: a Robolectric shadow,
// named in robolectric.properties, that logs each signal and keeps them in order.
package com.syreza.shared;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(Plugin.class)
public class ShadowPlugin {
	/** Each signal received, as "CODE XML". */
	public static final List<String> signals = new ArrayList<String>();

	@Implementation
	protected static void notifySignal(int code, String xml) {
		Log.d("native", "notifySignal(): " + code + " " + xml);
		signals.add(code + " " + xml);
	}

	@Resetter
	public static void reset() {
		signals.clear();
	}
}
