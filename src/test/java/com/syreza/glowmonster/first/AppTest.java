/*
 * Robolectric tests of App and MainActivity as the native half sees them: each test drives the
 * activity's lifecycle, screen broadcasts or GCM registration, then checks the signals
 * ShadowPlugin recorded, the analytics log lines, the window flags or the saved GCM preference.
 * Robolectric creates App before each test body runs, and reset() clears the static state
 * afterwards.
 */
package com.syreza.glowmonster.first;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.WindowManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.syreza.shared.GooglePlayServiceHandle;
import com.syreza.shared.ShadowPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/**
	 * Gives the DynamicMap XML of one int32 "action" entry, matched as text against recorded
	 * signals; action(3) gives <DynamicMap><Dynamic key="action"
	 * type="int32">3</Dynamic></DynamicMap>.
	 */
	static String action(int action) {
		return "<DynamicMap><Dynamic key=\"action\" type=\"int32\">" + action + "</Dynamic></DynamicMap>";
	}

	static boolean keepsScreenOn(MainActivity activity) {
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	@After
	public void reset() {
		ShadowPlugin.reset();
	}

	@Test
	public void appStartSendsAnAppViewAndSetsUpPlayGames() {
		// App's creation logged the appview as the first analytics line before this test began.
		assertEquals("UA-00000000-0 Game 1 {type=appview}", ShadowLog.getLogsForTag("analytics").get(0).msg);
		// The connect that activate(false) begins is answered on the main looper, so the 2060
		// signal exists only after idle() runs.
		GooglePlayServiceHandle.instance().activate(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("2060 " + action(2)), ShadowPlugin.signals);
	}

	@Test
	public void mainActivityLifeIsReportedToTheAppAnalyticsAndTheGame() throws Exception {
		ActivityController<MainActivity> controller = StartApp.start();
		MainActivity activity = controller.get();
		assertSame(activity, App.instance().getActivity());
		// containsAll leaves the order of these two start-up signals open.
		assertTrue(ShadowPlugin.signals.containsAll(Arrays.asList("2100 " + action(2), "2060 " + action(2))));
		assertTrue(keepsScreenOn(activity));
		controller.pause().stop();
		assertFalse(keepsScreenOn(activity));
		// Index 2, as the two start-up signals come first; the analytics log by then holds
		// appview, activity start and activity stop, hence get(2) on the next line.
		assertEquals("2100 " + action(3), ShadowPlugin.signals.get(2));
		assertEquals("activity stop: " + MainActivity.class.getName(), ShadowLog.getLogsForTag("analytics").get(2).msg);
		controller.destroy();
		assertNull(App.instance().getActivity());
	}

	@Test
	public void screenBroadcastsAreToldToTheGame() {
		// Broadcasts are delivered on the main looper, so nothing is recorded before idle(); off
		// gives action 3 and on gives action 2, in the order sent.
		App.instance().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		App.instance().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("2090 " + action(3), "2090 " + action(2)), ShadowPlugin.signals);
	}

	@Test
	public void gcmAddressIsRegisteredSavedAndThenHandedBackAtOnceEvenWhenTheActivityIsGone() throws Exception {
		ActivityController<MainActivity> controller = StartApp.start();
		MainActivity activity = controller.get();
		SharedPreferences pref = activity.getSharedPreferences("gcm_address", Context.MODE_PRIVATE);
		String saved = pref.getString("value", null);
		assertNotNull(saved);
		List<Object> got = new ArrayList<Object>();
		// A saved address is handed back before the call returns, since got already holds it on
		// the next line.
		activity.getGcmAddress(got::add);
		assertEquals(Arrays.asList(saved), got);
		// With the preference cleared and the activity destroyed, the next call hands null first
		// and registers again; the registered id depends only on package and sender, so the new
		// one equals saved.
		pref.edit().clear().commit();
		controller.pause().stop().destroy();
		activity.getGcmAddress(got::add);
		StartApp.awaitGcmAddress();
		assertEquals(Arrays.asList(saved, null, saved), got);
	}

	@Test
	public void failingGcmRegistrationHandsNullAndSavesNothing() throws Exception {
		GoogleCloudMessaging.setFailing(true);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The latch waits up to 5 s for both calls, and the list is synchronized for calls
		// arriving off the test's thread; both are null because registration fails.
		List<Object> got = Collections.synchronizedList(new ArrayList<Object>());
		CountDownLatch calls = new CountDownLatch(2);
		activity.getGcmAddress(arg -> { got.add(arg); calls.countDown(); });
		assertTrue(calls.await(5, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(null, null), got);
		assertNull(activity.getSharedPreferences("gcm_address", Context.MODE_PRIVATE).getString("value", null));
	}
}
