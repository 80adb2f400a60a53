/*
 * Stand-in for Google Play services (a device service that no registry here serves):
 * the advertising ID is made once and then kept for the device; ad tracking is not limited.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

	public static Info getAdvertisingIdInfo(Context context) throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		SharedPreferences device = context.getSharedPreferences("com.google.android.gms.ads", Context.MODE_PRIVATE);
		String id = device.getString("advertising_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			device.edit().putString("advertising_id", id).commit();
		}
		return new Info(id, false);
	}

	public static final class Info {

		private final String id;
		private final boolean limitAdTracking;

		Info(String id, boolean limitAdTracking) {
			this.id = id;
			this.limitAdTracking = limitAdTracking;
		}

		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTracking;
		}
	}

}
