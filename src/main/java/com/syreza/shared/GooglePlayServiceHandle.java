/*
 * Wraps one games-API client for the process, built by init and driven by activate and deactivate
 * from MainActivity and Plugin. Connection callbacks flow back through the handlers App installs:
 * success reaches the native bridge, a failure without a resolution shows an error dialog, and a
 * failure with one launches a resolution activity whose result returns through
 * notifyActivityResult. The leaderboard and achievement calls act only while connected and log
 * otherwise.
 */
package com.syreza.shared;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.syreza.glowmonster.first.App;

public class GooglePlayServiceHandle
	implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private GooglePlayServiceHandle() {
	}
	
	static GooglePlayServiceHandle inst = null;
	public static GooglePlayServiceHandle instance() {
		if (inst == null)
			inst = new GooglePlayServiceHandle();
		return inst;
	}
	
	App app;
	/**
	 * True while a resolution activity is open, or after a failure that has no resolution. While
	 * true, activate and deactivate do nothing. A REQUEST_RESOLVE_ERROR result, or a resolution that
	 * can't be started, clears it.
	 */
	boolean resolvingError = false;
	/**
	 * Set by the first connect attempt, so unforced activate calls never retry after it.
	 */
	boolean isActivationTried = false;
	/**
	 * Built in init; every other method dereferences it, so init must run first, as App.onCreate
	 * does.
	 */
	GoogleApiClient client = null;
	
	Action errorHandler = null;
	Action connHandler = null;
	
	/**
	 * Request codes that tell results apart in notifyActivityResult; only REQUEST_RESOLVE_ERROR is
	 * acted on.
	 */
	public static final int REQUEST_RESOLVE_ERROR = 1101;
	public static final int REQUEST_LEADERBOARD_SHOW = 1200;
	public static final int  REQUEST_ACHIEVEMENT_SHOW = 1300;
	
	public static final String DIALOG_ERROR = "dialog_error";
	
	public void init(App app) {
		this.app = app;
		 
		client = new GoogleApiClient.Builder(this.app)
		    .addApi(Games.API).addScope(Games.SCOPE_GAMES)
			.addConnectionCallbacks(this)
		    .addOnConnectionFailedListener(this)
			.build();		
	}
	
	public boolean isActivated() {
		return client.isConnected();
	}
	
	public void activate(boolean force) {
		if ( !resolvingError && !client.isConnecting() ) {
			if ( !client.isConnected() ) {
				// Example: MainActivity's activate(false) connects on the first call; once that
				// attempt fails or disconnects, only activate(true) from Plugin connects again.
				if (force || !isActivationTried) {
					client.connect();
					isActivationTried = true;
				}
			}
		}
	}
	
	public void deactivate() {
		if ( !resolvingError ) {
			if ( client.isConnected() ) {
				// Sign-out is issued while the client is still connected, before disconnect.
				Games.signOut(client);
				client.disconnect();
			}
		}
	}
	
	public void setErrorHandler(Action handler) {
		errorHandler =  handler;
	}
	
	public void setConnHandler(Action handler) {
		connHandler =  handler;
	}
	
	public void showAchievement() {
		Activity activity = App.instance().getActivity();
		if (activity != null) {
			if ( client.isConnected() ) {
				activity.startActivityForResult(Games.Achievements.getAchievementsIntent(client), REQUEST_ACHIEVEMENT_SHOW);
			} else
				Log.d("cocos2d-x plugin", "GooglePlayServiceHandle::showAchievement(): client is not connected.");
		}
	}
	
	public void registerAchievement(String key) {
		if ( client.isConnected() ) {
			Games.Achievements.unlock(client, key);
		} else
			Log.d("cocos2d-x plugin", "GooglePlayServiceHandle::registerAchievement(): client is not connected.");
	}
	
	public void showLeaderboard() {
		Activity activity = App.instance().getActivity();
		if (activity != null) {
			if ( client.isConnected() ) {
				activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(client), REQUEST_LEADERBOARD_SHOW);
			} else
				Log.d("cocos2d-x plugin", "GooglePlayServiceHandle::showLeaderboard(): client is not connected.");
		}
	}	
	
	public void showLeaderboard(String key) {
		Activity activity = App.instance().getActivity();
		if (activity != null) {
			if ( client.isConnected() ) {
				activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(client, key), REQUEST_LEADERBOARD_SHOW);
			} else 
				Log.d("cocos2d-x plugin", "GooglePlayServiceHandle::showLeaderboard(): client is not connected.");
		}		
	}
	
	public void registerLeaderboard(String key, long value) {
		if ( client.isConnected() ) {
			Games.Leaderboards.submitScore(client, key, value);
		} else
			Log.d("cocos2d-x plugin", "GooglePlayServiceHandle::registerLeaderboard(): client is not connected.");
	}
	
	@Override
	public void onConnected(Bundle info) {
		Log.d("cocos2d-x plugin", "GooglePlayServiceHandle::onConnected()");
		// connHandler must be set before a connection completes; App sets it before init.
		connHandler.run(info);
	}

	@Override
	public void onConnectionSuspended(int code) {
		Log.d("cocos2d-x plugin", "GooglePlayServiceHandle::onConnectionSuspended()");
	}

    @Override
    public void onConnectionFailed(ConnectionResult result) {
		Log.d("cocos2d-x plugin", "GooglePlayServiceHandle::onConnectionFailed()");
        if ( !resolvingError ) {
	        if ( result.hasResolution() ) {
	            try {
	            	Activity activity = App.instance().getActivity();
	            	// With no activity the failure is dropped: the flag stays false and nothing is
	            	// retried until the next activate.
	            	if (activity != null) {
	            		// Set before launching, so a second failure callback during the resolution
	            		// is ignored.
	            		resolvingError = true;
	            		result.startResolutionForResult(activity, REQUEST_RESOLVE_ERROR);
	            	}
	                //waiting the call of onActivityResult
	            } catch (IntentSender.SendIntentException e) {
	                // The resolution intent could not be sent, so the flag is cleared and a direct
	                // connect is retried instead.
	                resolvingError = false;
	                client.connect();
	            }
	        } else {
        		resolvingError = true;
	        	// The code is boxed as an Integer, which App's handler casts back to show the
	        	// platform error dialog.
	        	errorHandler.run(result.getErrorCode());
	        }
        }
    }
    
    public void notifyActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("cocos2d-x plugin", "GooglePlayServiceHandle::notifyActivityResult()");
		Log.d("cocos2d-x plugin", "  requestCode: " + requestCode);
		Log.d("cocos2d-x plugin", "  resultCode: " + resultCode);
		if (requestCode == REQUEST_RESOLVE_ERROR) {
	        resolvingError = false;
	        // Any other result leaves the client disconnected.
	        if (resultCode == Activity.RESULT_OK) {
	        	// The check avoids a second connect when one is already under way or done.
	        	if ( !client.isConnecting() && !client.isConnected() )
	        		client.connect();
		    }
	    }
    }
}
