/*
 * Stand-in for Google Play services (a device service that no registry here serves):
 * how often location updates are wanted.
 */
package com.google.android.gms.location;

public class LocationRequest {

	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

	private long interval;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	//The fixes come from the network provider, whatever the priority
	public LocationRequest setPriority(int priority) {
		return this;
	}

	public LocationRequest setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	public long getInterval() {
		return interval;
	}

}
