/*
 * Stand-in for Google Play services (a device service that no registry here serves).
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
