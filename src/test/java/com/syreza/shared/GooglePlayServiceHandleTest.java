/*
 * Tests how GooglePlayServiceHandle connects and how it handles a failed connection, with
 * GoogleApiClient failing as setFailure tells it. Connect is answered only when the main looper
 * runs, so isConnecting() right after activate shows whether a connect was begun. reset() clears
 * the handle and the failure setting, so each test starts fresh.
 */
package com.syreza.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.syreza.glowmonster.first.MainActivity;
import com.syreza.glowmonster.first.StartApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayServiceHandleTest {

	@After
	public void reset() {
		ShadowPlugin.reset();
	}

	@Test
	public void activateFalseConnectsOncePerProcessAndTrueAgain() throws Exception {
		StartApp.start();
		GooglePlayServiceHandle handle = GooglePlayServiceHandle.instance();
		assertTrue(handle.isActivated());
		// After start, activate(false) begins no second connect, as this process already connected
		// once; activate(true) does.
		handle.deactivate();
		handle.activate(false);
		assertFalse(handle.client.isConnecting());
		handle.activate(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(handle.isActivated());
	}

	@Test
	public void failureWithAResolutionStartsItAndOnlyAnOkResultReconnects() throws Exception {
		// A failure carrying a resolution intent makes the handle start it for result under
		// REQUEST_RESOLVE_ERROR.
		GoogleApiClient.setFailure(new ConnectionResult(4, new Intent("resolve")));
		MainActivity activity = StartApp.start().get();
		ShadowActivity.IntentForResult resolution = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(GooglePlayServiceHandle.REQUEST_RESOLVE_ERROR, resolution.requestCode);
		// Cleared before the results, so that a reconnect would succeed.
		GoogleApiClient.setFailure(null);
		// A cancelled result leaves the client idle; only RESULT_OK connects again, answered on
		// idle().
		shadowOf(activity).receiveResult(resolution.intent, Activity.RESULT_CANCELED, null);
		assertFalse(GooglePlayServiceHandle.instance().client.isConnecting());
		shadowOf(activity).receiveResult(resolution.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(GooglePlayServiceHandle.instance().isActivated());
	}

	@Test
	public void failureWithoutAResolutionShowsTheErrorDialogAndBlocksActivateUntilAResult() throws Exception {
		GoogleApiClient.setFailure(new ConnectionResult(2, null));
		StartApp.start();
		// Code 2 lies in the range GooglePlayServicesUtil here gives a dialog for, and no
		// resolution was given, so the dialog is shown.
		assertEquals("Google Play services error 2", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		GooglePlayServiceHandle handle = GooglePlayServiceHandle.instance();
		// While the dialog's result is pending, activate(true) begins no connect; a result for
		// REQUEST_RESOLVE_ERROR, here a cancelled one, lifts the block.
		handle.activate(true);
		assertFalse(handle.client.isConnecting());
		handle.notifyActivityResult(GooglePlayServiceHandle.REQUEST_RESOLVE_ERROR, Activity.RESULT_CANCELED, null);
		handle.activate(true);
		assertTrue(handle.client.isConnecting());
	}

	@Test
	public void failureWithNoErrorDialogForItsCodeShowsNothing() throws Exception {
		// 7 is outside that dialog range, so getErrorDialog gives null and nothing is shown.
		GoogleApiClient.setFailure(new ConnectionResult(7, null));
		StartApp.start();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void failureWithNoActivityShowsNothing() {
		// No activity was started, so even a code that has a dialog shows none.
		GoogleApiClient.setFailure(new ConnectionResult(2, null));
		GooglePlayServiceHandle.instance().activate(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
	}
}
