// Stand-in for Google Play services' utilities (not to be had here): a plain dialog that shows the
// error code, for the errors that the user can fix on the device (services missing, out of date or
// disabled: codes 1 to 3); other codes have no dialog.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class GooglePlayServicesUtil {
	/**
	 * requestCode is unused here, unlike in the real dialog's fix button.
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		if (errorCode < 1 || errorCode > 3)
			return null;
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services error " + errorCode).create();
	}
}
