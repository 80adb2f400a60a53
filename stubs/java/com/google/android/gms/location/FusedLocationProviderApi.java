/*
 * Stand-in for Google Play services (a device service that no registry here serves):
 * hands each fix of the device's LocationManager (its network provider) on to the listener
 * until its updates are removed.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

	private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<LocationListener, android.location.LocationListener>();

	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
		android.location.LocationListener fixes = listener::onLocationChanged;
		locationManager(client).requestLocationUpdates(LocationManager.NETWORK_PROVIDER, request.getInterval(), 0, fixes, Looper.getMainLooper());
		listeners.put(listener, fixes);
	}

	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		android.location.LocationListener fixes = listeners.remove(listener);
		if (fixes != null) {
			locationManager(client).removeUpdates(fixes);
		}
	}

	private static LocationManager locationManager(GoogleApiClient client) {
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}

}
