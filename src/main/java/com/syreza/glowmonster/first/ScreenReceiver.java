/*
 * Turns the screen-on and screen-off broadcasts into a Boolean for an Action handler; register the
 * receiver with createIntentFilter's filter, and only after setEventHandler has run, since
 * onReceive calls the handler unconditionally.
 */
package com.syreza.glowmonster.first;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.syreza.shared.Action;

/**
 * Runs its handler with Boolean.TRUE when the screen turns on and Boolean.FALSE when it turns off.
 */
public class ScreenReceiver extends BroadcastReceiver {

	Action eventHandler = null;

	public void setEventHandler(Action handler) {
		eventHandler = handler;
	}

	public static IntentFilter createIntentFilter() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		return filter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only screen-on gives true, so screen-off, the filter's only other action, gives false.
		eventHandler.run(Intent.ACTION_SCREEN_ON.equals(intent.getAction()));
	}
}
