// Stand-in for Google Cloud Messaging (not to be had here): register gives an id made from the
// sender id and the package, or fails where a test's own call to setFailing has asked it to.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	static boolean failing = false;

	/** For tests only. */
	public static void setFailing(boolean fail) {
		failing = fail;
	}

	final Context context;

	GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/**
	 * Derives the id locally; the real register gets it from a server.
	 */
	public String register(String senderId) throws IOException {
		if (failing)
			throw new IOException("SERVICE_NOT_AVAILABLE");
		String name = context.getPackageName() + ":" + senderId;
		return UUID.nameUUIDFromBytes(name.getBytes("UTF-8")).toString();
	}
}
