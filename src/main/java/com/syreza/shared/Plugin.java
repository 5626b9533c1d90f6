/*
 * Two-way bridge between Java and the native game. The game calls sendSignal with a numeric signal
 * code and an XML map, which deserialize turns into a Bundle and handleSignal dispatches to
 * vibration, analytics, store or web intents, or GooglePlayServiceHandle. Events from the Java
 * side are packed into a Bundle, serialized with serialize and sent through the native
 * notifySignal with the matching code. bind must run before any sendSignal, since dispatch goes
 * through the static instance.
 */
package com.syreza.shared;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.syreza.glowmonster.first.App;

import java.io.ByteArrayInputStream;
import java.util.Iterator;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Plugin {

    /**
     * Implemented in native code; xml is the output of serialize and may be null when the map is
     * empty.
     */
    public static native void notifySignal(int code, String xml);
    
	static Plugin inst = null;
	/**
	 * Context for system services, intents and the analytics tracker, set by bind.
	 */
	App app = null;
	
	// Interacting with the device state
	static final int PLUGIN_SIGNAL_VIBRATE = 2010;
	
	// GooglePlay
	
	static final int PLUGIN_SIGNAL_GOOGLEPLAY = 2060;

	// Using the Google Analytics API for operating Tracking
	
    /* The category of the event.  Most often this string is the class or struct name of the 
     * object or feature that you are tracking that is grouped together to organize 
     * and analyze events.  For example, "sprite", "ui" or "nav_buttons".
     */
	static final String PLUGIN_PROPNAME_CATEGORY = "category";
	
    /* The action of the event. The event type that identifies how the object changed. 
     * Common events are typically based on user interaction types in games 
     * such as "touch" or "sprite_click".
     */
	static final String PLUGIN_PROPNAME_ACTION = "action";
	
    /* A label associated with the event that identifies the node you are tracking, as in
     * the "touch start" or "play started" nodes. For example, if you are tracking 
     * the "nav_buttons" category then a possible action would be "nav_forward" 
     * and a possible label is "nav_buser_info".
     */	
	static final String PLUGIN_PROPNAME_LABEL = "label";
		
	static final int PLUGIN_SIGNAL_TRACKING = 2050;
	
	static final int PLUGIN_SIGNAL_APPSTORE = 2080;
	
	static final int PLUGIN_SIGNAL_WEBPAGE = 2070;
	static final String PLUGIN_PROPNAME_URI = "uri";
	
	static final String PLUGIN_PROPNAME_PACKAGE = "package";
	
	static final int PLUGIN_SIGNAL_GAMECENTER = 2061;

	// 	PLUGIN_ACTION_SHOW, data value - leaderboard name, 
	//		can be null, in which case all leaderboards
	//		will be shown.
	static final String PLUGIN_PROPNAME_KEY = "key";

	static final int PLUGIN_SIGNAL_LEADERBOARD = 2030;
	
	static final int PLUGIN_SIGNAL_ACHIEVEMENT = 2040;
	
	static final int PLUGIN_SIGNAL_IAP_PURCHASE = 2020;
	static final int PLUGIN_SIGNAL_IAP_RESTORE = 2021;
	
	static final int PLUGIN_IAP_RETURN_SUCCEED = 0;
	static final int PLUGIN_IAP_RETURN_FAILED = 1;
	static final int PLUGIN_IAP_RETURN_PROCESSING = 2;
	static final String PLUGIN_PROPNAME_RETURN = "return";
	
	static final String PLUGIN_PROPNAME_COUNT="count";

	// Cocos 2DX Listener for focus change
	static final int PLUGIN_SIGNAL_ACTIVITY = 2100;
	
	static final int PLUGIN_SIGNAL_DLG_CLOSE = 2120;
	
	// Network connection state event notification
	static final int PLUGIN_SIGNAL_NETWORK = 2110;
	
	static final int PLUGIN_SIGNAL_SCREEN = 2090;
		
	// switching action
    // 0 - show, 
    // 1 - register, 
    // 2 - turn on
    // 3 - turn off
    // 4 - toggle
	static final String PLUGIN_PROPNAME_VALUE = "value";
	
	/**
	 * Values of the action property; Bundle.getInt returns 0 for a missing key, so a signal
	 * without an action is treated as PLUGIN_ACTION_SHOW.
	 */
	static final int PLUGIN_ACTION_SHOW = 0;
	static final int PLUGIN_ACTION_REGISTER = 1;
	static final int PLUGIN_ACTION_TURN_ON = 2;
	static final int PLUGIN_ACTION_TURN_OFF = 3;
	static final int PLUGIN_ACTION_TOGGLE = 4;	

	static final int PLUGIN_SIGNAL_TEST = 1000;

	/**
	 * Example: a Bundle holding action=2 as an int gives <DynamicMap><Dynamic key="action"
	 * type="int32">2</Dynamic></DynamicMap>.
	 */
	static String serialize(Bundle buf) {
		String rv = null;
		// An empty Bundle yields null rather than an empty map.
		if (buf.size() != 0) {
			StringBuilder b = new StringBuilder();
			b.append("<DynamicMap>");
			Set<String> keys = buf.keySet();
			for (Iterator<String> it = keys.iterator(); it.hasNext();) {
				String k = it.next();
				Object value = buf.get(k);
				b.append("<Dynamic key=\"");
				b.append(k);
				b.append("\" type=\"");
				// A value of any other type, including null, abandons the whole map and returns
				// null, not a partial string.
				if (value instanceof Boolean)
					b.append("bool");
				else if (value instanceof Integer)
					b.append("int32");
				else if (value instanceof Long)
					b.append("int64");
				else if (value instanceof Float)
					b.append("float");
				else if (value instanceof Double)
					b.append("double");
				else if (value instanceof String)
					b.append("string");
				else
					return rv;
				b.append("\">");
				b.append(value.toString());
				b.append("</Dynamic>");
			}
			b.append("</DynamicMap>");
			rv = b.toString();
		}
		return rv;
	}

	static Bundle deserialize(String xml) {
		Bundle bu = new Bundle();
		// A null xml gives an empty Bundle, not null.
		if (xml != null) {
			try {
				// The declaration fixes the encoding to UTF-8, matching the bytes produced below.
				xml = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" + xml;
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// do not expand entity references from the parsed text
				dbf.setExpandEntityReferences(false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				ByteArrayInputStream bais = new ByteArrayInputStream(xml.getBytes("UTF-8"));
				Document doc = db.parse(bais);
				// Only Dynamic elements are read, wherever they sit; the DynamicMap wrapper is not
				// checked.
				NodeList nodeLst = doc.getElementsByTagName("Dynamic");
				int len = nodeLst.getLength();
				if (len > 0) {
					for (int i = 0; i < nodeLst.getLength(); i++) {
						Node curChild = nodeLst.item(i);
						NamedNodeMap curAttrs = curChild.getAttributes();
						String value = curChild.getTextContent();
						// A Dynamic without a key or type attribute makes getNamedItem return
						// null; the resulting exception, like a parse or number-format error, is
						// caught below and yields null.
						String key = curAttrs.getNamedItem("key").getTextContent();
						String type = curAttrs.getNamedItem("type").getTextContent();
						if (type.equals("bool"))
							bu.putBoolean(key, Boolean.parseBoolean(value));
						else if (type.equals("int32"))
							bu.putInt(key, Integer.parseInt(value));
						else if (type.equals("int64"))
							bu.putLong(key, Long.parseLong(value));
						else if (type.equals("float"))
							bu.putFloat(key, Float.parseFloat(value));
						else if (type.equals("double"))
							bu.putDouble(key, Double.parseDouble(value));
						else if (type.equals("string"))
							bu.putString(key, value);
						else {
							// An unknown type discards all entries read so far and returns null.
							bu = null;
							break;
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				bu = null;
			}
		}
		return bu;
	}

	public static void bind(App app) {
		// Each call replaces the instance; App.onCreate calls it once at startup.
		inst = new Plugin();
		inst.app = app;
	}
	
	/**
	 * Called from App's connection handler once the games client connects.
	 */
	public static void notifyGooglePlayActivated() {
		Bundle buf = new Bundle();
		buf.putInt(PLUGIN_PROPNAME_ACTION, PLUGIN_ACTION_TURN_ON);
		notifySignal(PLUGIN_SIGNAL_GOOGLEPLAY, serialize(buf));
	}
	
	public static void notifyGooglePlayDeactivated() {
		Bundle buf = new Bundle();
		buf.putInt(PLUGIN_PROPNAME_ACTION, PLUGIN_ACTION_TURN_OFF);
		notifySignal(PLUGIN_SIGNAL_GOOGLEPLAY, serialize(buf));
	}

	public static void notifyScreenTurnOn() {
		Bundle buf = new Bundle();
		buf.putInt(PLUGIN_PROPNAME_ACTION, PLUGIN_ACTION_TURN_ON);
		notifySignal(PLUGIN_SIGNAL_SCREEN, serialize(buf));
	}
	
	public static void notifyScreenTurnOff() {
		Bundle buf = new Bundle();
		buf.putInt(PLUGIN_PROPNAME_ACTION, PLUGIN_ACTION_TURN_OFF);
		notifySignal(PLUGIN_SIGNAL_SCREEN, serialize(buf));
	}
	
	
	public static void notifyActivityStart() {
		Bundle buf = new Bundle();
		buf.putInt(PLUGIN_PROPNAME_ACTION, PLUGIN_ACTION_TURN_ON);
		notifySignal(PLUGIN_SIGNAL_ACTIVITY, serialize(buf));		
		Log.d("cocos2d-x plugin", "Plugin::notifyActivityStart()");
	}
	
	public static void notifyActivityStop() {
		Bundle buf = new Bundle();
		buf.putInt(PLUGIN_PROPNAME_ACTION, PLUGIN_ACTION_TURN_OFF);
		notifySignal(PLUGIN_SIGNAL_ACTIVITY, serialize(buf));		
		Log.d("cocos2d-x plugin", "Plugin::notifyActivityStop()");
	}
	
	/**
	 * Sends TURN_ON or TURN_OFF under the network signal; handleSignal calls it to answer a
	 * network query.
	 */
	public static void notifyNetworkState(boolean curr) {
		Bundle buf = new Bundle();
		if (curr) {
			buf.putInt(PLUGIN_PROPNAME_ACTION, PLUGIN_ACTION_TURN_ON);
		}
		else {
			buf.putInt(PLUGIN_PROPNAME_ACTION, PLUGIN_ACTION_TURN_OFF);
		}
		notifySignal(PLUGIN_SIGNAL_NETWORK, serialize(buf));		
	}
	
	void vibrate() {
		Vibrator v = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for one second, as the argument is in milliseconds.
		v.vibrate(1000);
	}
		
	/**
	 * Each case reads only the keys it needs from params; the vibrate, test, Google Play and
	 * network cases ignore params.
	 */
	void handleSignal(int code, Bundle params) {
	switch (code) {
		case PLUGIN_SIGNAL_VIBRATE:
			vibrate();
			break;
			
		case PLUGIN_SIGNAL_TEST:
			Bundle buf = new Bundle();
			// The test signal answers on the same code with return set to 100.
			buf.putInt(PLUGIN_PROPNAME_RETURN, 100);
			notifySignal(code, serialize(buf));		
			break;
		
		case PLUGIN_SIGNAL_TRACKING:
			// doAnalytics
			
			String cat = params.getString(PLUGIN_PROPNAME_CATEGORY);
			String act = params.getString(PLUGIN_PROPNAME_ACTION);
			
			//Label is optional
			String label = params.getString(PLUGIN_PROPNAME_LABEL);
			
			HitBuilders.EventBuilder b = new HitBuilders.EventBuilder();
			
			b.setCategory(cat);
			b.setAction(act);
			// Without a label the event is sent with category and action only.
			if (label != null)
				b.setLabel(label);
			
			// Uses the tracker App created in onCreate.
			app.getTracker().send(b.build());
			break;
			
		case PLUGIN_SIGNAL_APPSTORE:
			// execute an Intent - open the store page, falling back to the web store
			
			String pkgName = params.getString(PLUGIN_PROPNAME_PACKAGE);
			
			try {
				// A market: URI opens the store app; if starting it throws, for example when no
				// activity handles that scheme, the same package is opened as a web store page.
				Uri marketUri = Uri.parse("market://details?id=" + pkgName);
				Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
				// NEW_TASK is required because the activity is started from the Application
				// context, not from an activity.
				marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				app.startActivity(marketIntent);
			} catch (Exception ex) {
				Uri marketUri = Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName);
				Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
				marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				app.startActivity(marketIntent);		
			}

			break;
	
		case PLUGIN_SIGNAL_WEBPAGE:
			// execute an Intent - open a webpage
			
			String uri = params.getString(PLUGIN_PROPNAME_URI);
			
			Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			app.startActivity(webIntent);			
			
			break;
			
		case PLUGIN_SIGNAL_GOOGLEPLAY:
			// Acts as a toggle: a connected client is signed out, disconnected and reported off at
			// once, while otherwise a forced connect is started and TURN_ON is sent later through
			// the connection handler.
			if ( GooglePlayServiceHandle.instance().isActivated() ) {
				GooglePlayServiceHandle.instance().deactivate();
				notifyGooglePlayDeactivated();
			}
			else
				GooglePlayServiceHandle.instance().activate(true);
			break;
			
		case PLUGIN_SIGNAL_LEADERBOARD:
			int action = params.getInt(PLUGIN_PROPNAME_ACTION);
			if (action == PLUGIN_ACTION_SHOW) {
				String value = null;
				// Without a key all leaderboards are shown.
				if (params.containsKey(PLUGIN_PROPNAME_KEY)) {
					value = params.getString(PLUGIN_PROPNAME_KEY);
				}
				
				if (value == null)
					GooglePlayServiceHandle.instance().showLeaderboard();
				else						
					GooglePlayServiceHandle.instance().showLeaderboard(value);
			}
			else if (action == PLUGIN_ACTION_REGISTER) {
				String key = params.getString(PLUGIN_PROPNAME_KEY);
				// The value must arrive typed int64; Bundle.getLong returns 0 when the key holds
				// an Integer or is missing.
				long value = params.getLong(PLUGIN_PROPNAME_VALUE);
				GooglePlayServiceHandle.instance().registerLeaderboard(key, value);
			}				
			
			break;	
				
		case PLUGIN_SIGNAL_ACHIEVEMENT:
			action = params.getInt(PLUGIN_PROPNAME_ACTION);
			if (action == PLUGIN_ACTION_SHOW) {
				GooglePlayServiceHandle.instance().showAchievement();
			}
			else if (action == PLUGIN_ACTION_REGISTER) {
				String key = params.getString(PLUGIN_PROPNAME_KEY);
				GooglePlayServiceHandle.instance().registerAchievement(key);
			}
			
			break;
			
		// Requests with these codes do nothing here; the codes are used for notifications sent to
		// the game.
		case PLUGIN_SIGNAL_ACTIVITY:
			break;
			
		case PLUGIN_SIGNAL_SCREEN:
			break;
			
		case PLUGIN_SIGNAL_NETWORK:
			notifyNetworkState(app.isNetworkAvailable());
			break;		
		
		// Dialog-close and unknown codes are ignored.
		case PLUGIN_SIGNAL_DLG_CLOSE:
		default:
		}
	}

	public static void sendSignal(int code, String xml) {
		Log.d("cocos2d-x plugin", "sendSignal(): code - " + code);
		// Runs on whichever thread the native caller uses; inst must already be set by bind.
		inst.handleSignal(code, deserialize(xml));
	}	
}
