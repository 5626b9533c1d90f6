// Stand-in for Google Play services' API client (not to be had here). connect() answers on the main
// looper, as the real one answers later: onConnected, or onConnectionFailed with the result that a
// test's own call to setFailure has given.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	static ConnectionResult failure = null;

	/** For tests only: the result that later connects fail with, or null to let them succeed. */
	public static void setFailure(ConnectionResult result) {
		failure = result;
	}

	ConnectionCallbacks callbacks;
	OnConnectionFailedListener failedListener;
	boolean connecting = false;
	boolean connected = false;

	public static class Builder {
		final GoogleApiClient client = new GoogleApiClient();

		public Builder(Context context) {
		}

		/**
		 * Ignored here; the real client takes Api and Scope objects and needs them to connect.
		 */
		public Builder addApi(String api) {
			return this;
		}

		public Builder addScope(String scope) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			client.callbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			client.failedListener = listener;
			return this;
		}

		public GoogleApiClient build() {
			return client;
		}
	}

	/**
	 * Each call posts another answer; the real client does nothing when already connected or
	 * connecting.
	 */
	public void connect() {
		connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				connecting = false;
				ConnectionResult result = failure;
				if (result == null) {
					connected = true;
					callbacks.onConnected(null);
				} else
					failedListener.onConnectionFailed(result);
			}
		});
	}

	public boolean isConnecting() {
		return connecting;
	}

	public boolean isConnected() {
		return connected;
	}

	public void disconnect() {
		connected = false;
	}
}
