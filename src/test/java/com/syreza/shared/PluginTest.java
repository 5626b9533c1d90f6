/*
 * Tests each signal code the native half can send through Plugin.sendSignal, by the reply
 * ShadowPlugin records, the activity started or the line logged, plus the DynamicMap XML
 * conversion. Each test starts MainActivity and clears the start-up signals first, so signals
 * holds only the test's own replies; send() idles the main looper, where the plugin's work and
 * connection answers are posted.
 */
package com.syreza.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;

import com.google.android.gms.games.Games;
import com.syreza.glowmonster.first.App;
import com.syreza.glowmonster.first.MainActivity;
import com.syreza.glowmonster.first.StartApp;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {

	/**
	 * Needed for startActivityForResult checks, which this activity's shadow records rather than
	 * the app's.
	 */
	MainActivity activity;

	@Before
	public void start() throws Exception {
		activity = StartApp.start().get();
		ShadowPlugin.signals.clear();
	}

	@After
	public void reset() {
		ShadowPlugin.reset();
	}

	/** DynamicMap XML of (key, type, value) triples. */
	static String map(String... entries) {
		// Takes entries three at a time, so a count not a multiple of three throws, and values go
		// in unescaped; map("action", "int32", "2") gives <DynamicMap><Dynamic key="action"
		// type="int32">2</Dynamic></DynamicMap>.
		StringBuilder b = new StringBuilder("<DynamicMap>");
		for (int i = 0; i < entries.length; i += 3)
			b.append("<Dynamic key=\"" + entries[i] + "\" type=\"" + entries[i + 1] + "\">" + entries[i + 2] + "</Dynamic>");
		return b.append("</DynamicMap>").toString();
	}

	static void send(int code, String xml) {
		Plugin.sendSignal(code, xml);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String lastLog(String tag) {
		// Throws if nothing was logged under the tag.
		return ShadowLog.getLogsForTag(tag).get(ShadowLog.getLogsForTag(tag).size() - 1).msg;
	}

	String openedUri() {
		// Needs an activity to have been started, else getNextStartedActivity() is null.
		return shadowOf(App.instance()).getNextStartedActivity().getDataString();
	}

	@Test
	public void testSignalRepliesWithReturn100() {
		send(1000, null);
		// Signal 1000 is answered with the same code and a return entry of 100.
		assertEquals(Arrays.asList("1000 " + map("return", "int32", "100")), ShadowPlugin.signals);
	}

	@Test
	public void vibrateSignalVibratesForOneSecond() {
		send(2010, null);
		assertEquals(1000, shadowOf((Vibrator) App.instance().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void trackingSignalSendsAnEventWithTheLabelOnlyWhenGiven() {
		send(2050, map("category", "string", "ui", "action", "string", "touch", "label", "string", "play"));
		// The hit is a TreeMap, so its keys print in alphabetical order; without a label no label
		// key appears.
		assertEquals("UA-00000000-0 Game 1 {action=touch, category=ui, label=play, type=event}", lastLog("analytics"));
		send(2050, map("category", "string", "ui", "action", "string", "touch"));
		assertEquals("UA-00000000-0 Game 1 {action=touch, category=ui, type=event}", lastLog("analytics"));
	}

	@Test
	public void storeSignalOpensTheMarketPageElseTheWebStorePage() {
		String xml = map("package", "string", "com.example.game");
		send(2080, xml);
		assertEquals("market://details?id=com.example.game", openedUri());
		String web = "https://play.google.com/store/apps/details?id=com.example.game";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		shadowOf(App.instance().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
		// checkActivities(true) makes starting an intent that nothing resolves throw; the market
		// intent has no resolver, so the plugin falls back to the web page, which the added
		// browser now resolves.
		shadowOf(App.instance()).checkActivities(true);
		send(2080, xml);
		assertEquals(web, openedUri());
	}

	@Test
	public void webpageSignalOpensTheUri() {
		send(2070, map("uri", "string", "https://example.com/page"));
		assertEquals("https://example.com/page", openedUri());
	}

	@Test
	public void googlePlaySignalTogglesTheConnection() {
		// Start-up connected the handle, so the first 2060 disconnects and signs out, answering
		// action 3; the second connects again, answering action 2 once idle() has run the
		// connection's answer.
		send(2060, null);
		assertFalse(GooglePlayServiceHandle.instance().isActivated());
		assertEquals("signOut", lastLog("games"));
		send(2060, null);
		assertTrue(GooglePlayServiceHandle.instance().isActivated());
		assertEquals(Arrays.asList("2060 " + map("action", "int32", "3"), "2060 " + map("action", "int32", "2")), ShadowPlugin.signals);
	}

	@Test
	public void leaderboardSignalShowsAllOrOneAndSubmitsAnInt64Score() {
		send(2030, map("action", "int32", "0"));
		ShadowActivity.IntentForResult all = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("games.SHOW_LEADERBOARDS", all.intent.getAction());
		assertEquals(GooglePlayServiceHandle.REQUEST_LEADERBOARD_SHOW, all.requestCode);
		// With a key the single leaderboard screen opens, its id carried in the extra.
		send(2030, map("action", "int32", "0", "key", "string", "best"));
		assertEquals("best", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra(Games.Leaderboards.EXTRA_LEADERBOARD_ID));
		// 5000000000 is over the int32 range, so the score only survives as int64 read into a
		// long.
		send(2030, map("action", "int32", "1", "key", "string", "best", "value", "int64", "5000000000"));
		assertEquals("submitScore best 5000000000", lastLog("games"));
	}

	@Test
	public void achievementSignalShowsAndUnlocks() {
		send(2040, map("action", "int32", "0"));
		ShadowActivity.IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("games.SHOW_ACHIEVEMENTS", shown.intent.getAction());
		assertEquals(GooglePlayServiceHandle.REQUEST_ACHIEVEMENT_SHOW, shown.requestCode);
		// Action 1 unlocks the achievement named by key.
		send(2040, map("action", "int32", "1", "key", "string", "first_win"));
		assertEquals("unlock first_win", lastLog("games"));
	}

	@Test
	public void networkSignalRepliesOnOnlyWithWifiOrMobileConnected() {
		// Networks are named first, as on a device; while one is connected the reply is action 2,
		// and with all disconnected it is action 3.
		StartApp.nameNetworks();
		send(2110, null);
		ConnectivityManager cm = (ConnectivityManager) App.instance().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo ni : cm.getAllNetworkInfo())
			shadowOf(ni).setConnectionStatus(false);
		send(2110, null);
		assertEquals(Arrays.asList("2110 " + map("action", "int32", "2"), "2110 " + map("action", "int32", "3")), ShadowPlugin.signals);
	}

	@Test
	public void activityScreenDialogAndUnknownSignalsAreIgnored() {
		// These codes get no reply and start nothing, whatever their action entry.
		for (int code : new int[] { 2100, 2090, 2120, 4242 })
			send(code, map("action", "int32", "2"));
		assertEquals(Collections.emptyList(), ShadowPlugin.signals);
		assertNull(shadowOf(App.instance()).getNextStartedActivity());
	}

	@Test
	public void dynamicMapXmlCarriesEachTypeBothWaysAndRejectsTheRest() {
		Bundle b = new Bundle();
		b.putBoolean("b", true);
		b.putInt("i", -7);
		b.putLong("l", 5000000000L);
		b.putFloat("f", 1.5f);
		b.putDouble("d", 2.25);
		b.putString("s", "text");
		// A round trip keeps every key and value of the six supported types, the long included.
		Bundle back = Plugin.deserialize(Plugin.serialize(b));
		assertEquals(b.keySet(), back.keySet());
		for (String key : b.keySet())
			assertEquals(b.get(key), back.get(key));
		// An empty Bundle gives null rather than an empty map.
		assertNull(Plugin.serialize(new Bundle()));
		b.putChar("c", 'c');
		// One unsupported value, a char, makes the whole serialization null; likewise a char entry
		// or cut-off XML makes deserialize give null.
		assertNull(Plugin.serialize(b));
		assertNull(Plugin.deserialize(map("i", "int32", "1", "c", "char", "c")));
		assertNull(Plugin.deserialize("<DynamicMap><Dynamic"));
	}
}
