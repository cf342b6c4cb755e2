/*
 * Stand-in for com.google.android.gms:play-services-location, which is not served here: the real client
 * talks to Google Play services on a phone, a host these machines lack. This one hands on to
 * android.location.LocationManager's GPS provider (Robolectric serves it) and returns play-services-tasks
 * Tasks. Only the members the app calls.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult locationResult) {
    }
}
