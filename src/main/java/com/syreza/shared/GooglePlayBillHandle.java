/*
 * Lazily created single instance, reachable only through instance() because the constructor is
 * private.
 */
package com.syreza.shared;

import android.app.Activity;

public class GooglePlayBillHandle {

	private GooglePlayBillHandle() {
	}
	
	static GooglePlayBillHandle inst = null;
	public static GooglePlayBillHandle instance() {
		if (inst == null)
			inst = new GooglePlayBillHandle();
		return inst;
	}
	
	public void init(Activity a) {
    }
}
