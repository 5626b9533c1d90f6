/*
 * Main game activity that registers itself with App while alive, asks GooglePlayServiceHandle for
 * a first unforced connection, and forwards lifecycle events and activity results to analytics,
 * the native bridge and the handle. It also obtains a Google Cloud Messaging registration address,
 * reading it from private preferences or, when absent, registering on a worker thread and storing
 * the result on the UI thread through schedule.
 */
package com.syreza.glowmonster.first;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.syreza.shared.Action;
import com.syreza.shared.GooglePlayServiceHandle;
import com.syreza.shared.Plugin;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MainActivity extends Cocos2dxActivity {

	static final String FILENAME_GCM_ADDRESS = "gcm_address";
	static final String PROPNAME_VALUE = "value";

	String getStringById(int id) {
		return getResources().getString(id);
	}
	
	/**
	 * With a null address the callback runs directly on the calling thread and nothing is stored;
	 * otherwise the address is committed to the preferences file on the UI thread and the callback
	 * then runs there.
	 */
	void schedule(Action callback, Object arg) {
		if (arg == null)
			callback.run(null);
		else {
			final String addr = (String)arg;
			runOnUiThread( 
				new Runnable() {
					@Override
					public void run() {
						// Uses this activity, as App's is null once the activity is destroyed.
						SharedPreferences pref = MainActivity.this.getSharedPreferences(FILENAME_GCM_ADDRESS, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();					
						editor.putString(PROPNAME_VALUE, addr);
						editor.commit();
						callback.run(arg);
					}
				} 
			);
		}
	}
	
	void sendGcmAddress(String addr) {
	}
	
	void getGcmAddress(final Action callback) {
		final SharedPreferences pref = getSharedPreferences(FILENAME_GCM_ADDRESS, Context.MODE_PRIVATE);		
		final String addr = pref.getString(PROPNAME_VALUE, null);
		// A stored address is handed to the callback at once on the calling thread, so
		// registration happens only while the preference is empty.
		if (addr != null) {
			Log.d("cocos2d-x plugin", "gcm address loaded");
			callback.run(addr);
		}
		else {
			// register blocks on network I/O, so it runs off the UI thread.
			Thread th = new Thread( 
				new Runnable() {
					@Override
					public void run() {
						Log.d("cocos2d-x plugin", "gcm address request");
						GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(MainActivity.this);
						String app_id = getStringById(R.string.app_id);
						Log.d("cocos2d-x plugin", "app_id: " + app_id);
						String addr = null;
						try {
							addr = gcm.register(app_id);
						} catch (Exception ex) {
							ex.printStackTrace();
							return;
						} finally {
							// Runs after both success and failure; on failure addr is still null,
							// so schedule calls the callback with null on this worker thread.
							schedule(callback, addr);
						}
					}
				} 
			);
			th.start();
			callback.run(null);
		}
    }	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.instance().setActivity(this);
		
		// false means only the first activity creation in the process starts a connection; later
		// ones leave it to a forced activate.
		GooglePlayServiceHandle.instance().activate(false);

		getGcmAddress(new Action() {
			@Override
			public void run(Object arg) {
				if (arg != null)
					sendGcmAddress((String)arg);
			}
		});
	    
		Log.d("cocos2d-x plugin", "MainActivity::onCreate()");
    }
    
    @Override
    protected void onDestroy() {
		super.onDestroy();
        App.instance().setActivity(null);
        Log.d("cocos2d-x plugin", "MainActivity::onDestory()");
    }
    
    @Override
	protected void onStart() {
	    super.onStart();
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	    Plugin.notifyActivityStart();
	    Log.d("cocos2d-x plugin", "MainActivity::onStart()");
	}
    
    @Override
	protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        Plugin.notifyActivityStop();
        Log.d("cocos2d-x plugin", "MainActivity::onStop()");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The screen is kept on only while the activity is in the foreground; onPause clears the
        // flag again.
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.d("cocos2d-x plugin", "MainActivity::onResume()");
    }

    @Override
    protected void onPause() {
    	super.onPause(); 
        getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.d("cocos2d-x plugin", "MainActivity::onPause()");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Every result is forwarded; the handle acts only on REQUEST_RESOLVE_ERROR.
    	GooglePlayServiceHandle p = GooglePlayServiceHandle.instance();
    	p.notifyActivityResult(requestCode, resultCode, data);
    }
}
