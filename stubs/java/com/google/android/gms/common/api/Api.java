/*
 * Stand-in for Google Play services (a device service that no registry here serves):
 * an API that a GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

public final class Api {
}
