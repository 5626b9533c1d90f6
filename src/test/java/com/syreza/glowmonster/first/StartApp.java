/*
 * Works both as the command-line driver its class comment describes and as a helper for the other
 * tests. run() feeds the signal file through Plugin.sendSignal and calls report() after each step,
 * which idles the main looper, prints and clears ShadowPlugin's signals and drains the started
 * activities. Other tests call start() and awaitGcmAddress() so that the GCM registration has
 * finished before they check anything.
 */
package com.syreza.glowmonster.first;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.syreza.shared.Plugin;
import com.syreza.shared.ShadowPlugin;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: mvn -q test -Dtest=StartApp -Dsignals=FILE. Robolectric creates App from the manifest;
 * this starts MainActivity, sends each line of FILE ("CODE" or "CODE XML") as the native half
 * would, and prints the app's log, the signals it sends back and the activities it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() throws Exception {
		// Logs made while Robolectric created App exist only in the buffer, since the stream set
		// next catches only later ones.
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			System.out.println(item.tag + ": " + item.msg);
		ShadowLog.stream = System.out;
		nameNetworks();
		ActivityController<MainActivity> controller = start();
		report();
		String file = System.getProperty("signals");
		// Without -Dsignals the loop is empty, so the run only starts and stops the activity.
		for (String line : file == null ? new String[0] : Files.readAllLines(Paths.get(file)).toArray(new String[0])) {
			if (line.trim().isEmpty())
				continue;
			// Splits at the first whitespace run only, so "2050 <DynamicMap>..." keeps the XML's
			// own spaces, and a bare "1000" gives no second part and sends null.
			String[] parts = line.trim().split("\\s+", 2);
			Plugin.sendSignal(Integer.parseInt(parts[0]), parts.length > 1 ? parts[1] : null);
			report();
		}
		controller.pause().stop().destroy();
		report();
	}

	/**
	 * Starts MainActivity and lets the main looper run until its GCM address is saved, so that no
	 * registration is left running.
	 */
	public static ActivityController<MainActivity> start() throws InterruptedException {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		awaitGcmAddress();
		return controller;
	}

	/** Lets the main looper run until a GCM address is saved, for up to 5 s. */
	static void awaitGcmAddress() throws InterruptedException {
		SharedPreferences pref = App.instance().getSharedPreferences(MainActivity.FILENAME_GCM_ADDRESS, Context.MODE_PRIVATE);
		// 500 rounds of 10 ms make the 5 s limit; on timeout it returns without failing, leaving
		// the check to the caller.
		for (int i = 0; i < 500 && pref.getString(MainActivity.PROPNAME_VALUE, null) == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A device names its networks ("WIFI", "MOBILE"); Robolectric's come without a name. */
	public static void nameNetworks() {
		ConnectivityManager cm = (ConnectivityManager) App.instance().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Each name is taken from the network's type, as ConnectivityManager names it.
		for (NetworkInfo ni : cm.getAllNetworkInfo())
			ReflectionHelpers.setField(ni, "mTypeName", ConnectivityManager.getNetworkTypeName(ni.getType()));
	}

	static void report() {
		// Idles first so posted work has sent its signals; clearing them makes each report show
		// only what is new.
		shadowOf(Looper.getMainLooper()).idle();
		for (String signal : ShadowPlugin.signals)
			System.out.println("<- native: " + signal);
		ShadowPlugin.signals.clear();
		Intent started;
		while ((started = shadowOf(App.instance()).getNextStartedActivity()) != null)
			System.out.println("started: " + started.toUri(0));
	}
}
