/*
 * Stand-in for Google Play services (a device service that no registry here serves):
 * registration answers a new token made for the sender ids.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	public String register(String... senderIds) throws IOException {
		return String.join("-", senderIds) + "-" + UUID.randomUUID();
	}

}
