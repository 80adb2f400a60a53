/*
 * Stand-in for Google Play services (a device service that no registry here serves):
 * on this device Play services count as available.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

}
