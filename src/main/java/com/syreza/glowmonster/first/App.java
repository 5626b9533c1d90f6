/*
 * Application subclass that, at process start, publishes itself as the static instance, binds the
 * native bridge in Plugin, creates the analytics tracker, wires GooglePlayServiceHandle's failure
 * and connection callbacks, and registers a screen on/off receiver. The current activity is stored
 * here by MainActivity and read by the handle and the error handler, so dialogs and resolution
 * screens open only while an activity exists.
 */
package com.syreza.glowmonster.first;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.syreza.shared.Action;
import com.syreza.shared.GooglePlayServiceHandle;
import com.syreza.shared.Plugin;

public class App extends Application {

	/**
	 * Set in onCreate and null until the platform has created the Application, so callers of
	 * instance() rely on that having happened.
	 */
	static App inst = null;
	public static App instance() {
		return inst;
	}

	// app specific functions
	public String getStringById(int id) {
		return getResources().getString(id);
	}
	public int getVersionCode() {
		// Stays 0 when the package lookup throws, so the reported app version is then "0".
		int i = 0;
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			i = pinfo.versionCode;
		} catch (Exception ex) {
		}
		return i;
	}

	Tracker tracker = null;

	public Tracker getTracker() {
		return tracker;
	}

	/**
	 * Set by MainActivity in onCreate and cleared in onDestroy; null means no activity can host a
	 * dialog or a started activity.
	 */
	Activity activity = null;

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	public boolean isNetworkAvailable() {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;
		
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo[] netInfo = cm.getAllNetworkInfo();
	    // Only connected networks whose type name is WIFI or MOBILE, ignoring case, count; any
	    // other type is skipped, so a device connected only through such a type reports false.
	    for (NetworkInfo ni : netInfo) {
	        if (ni.getTypeName().equalsIgnoreCase("WIFI"))
	            if (ni.isConnected())
	                haveConnectedWifi = true;
	        if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
	            if (ni.isConnected())
	                haveConnectedMobile = true;
	    }
	    return haveConnectedWifi || haveConnectedMobile;
	}
	
	@Override
    public void onCreate() {
        super.onCreate();
        // Set first, since GooglePlayServiceHandle reads App.instance() for the activity.
        inst = this;
        Plugin.bind( this );

        tracker = GoogleAnalytics.getInstance(this).newTracker(
                getStringById(R.string.tracking_id));
        tracker.setAppName(getStringById(R.string.app_name));
        tracker.setAppVersion(Integer.toString(getVersionCode()));
        tracker.send(new HitBuilders.AppViewBuilder().build());

        GooglePlayServiceHandle p = GooglePlayServiceHandle.instance();
        p.setErrorHandler(new Action() {
			@Override
			public void run(Object arg) {
				// With no activity the error is neither shown nor logged.
				if (activity != null) {
					int code = (Integer)arg;
					// Passing REQUEST_RESOLVE_ERROR routes the dialog's result through
					// MainActivity.onActivityResult to notifyActivityResult, which clears
					// resolvingError.
					Dialog dlg = GooglePlayServicesUtil.getErrorDialog(code, activity, GooglePlayServiceHandle.REQUEST_RESOLVE_ERROR);
					// Codes that the user can't fix have no dialog.
					if (dlg != null) {
						dlg.setOwnerActivity(activity);
						dlg.show();
					}
					Log.d("cocos2d-x", "GooglePlay Failed With: " + code);
				}
			}
        });
		p.setConnHandler(new Action() {
			@Override
			public void run(Object arg) {
				Plugin.notifyGooglePlayActivated();
			}
		});
		p.init(this);
		
		// Registered on the application context, so it lives as long as the process. Its events
		// are logged and told to the game.
		ScreenReceiver receiver = new ScreenReceiver();
		receiver.setEventHandler(new Action() {
			@Override
			public void run(Object arg) {
				boolean on = (Boolean)arg;
				if (on) {
					Log.d("cocos2d-x plugin", "ScreenReceiver::onEvent(): turn on");
					Plugin.notifyScreenTurnOn();
				} else {
					Log.d("cocos2d-x plugin", "ScreenReceiver::onEvent(): turn off");
					Plugin.notifyScreenTurnOff();
				}
			}
		});
		registerReceiver(receiver, ScreenReceiver.createIntentFilter());
    }
}
