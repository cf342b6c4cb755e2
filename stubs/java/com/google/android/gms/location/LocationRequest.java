/*
 * Stand-in for com.google.android.gms:play-services-location, which is not served here: the real client
 * talks to Google Play services on a phone, a host these machines lack. This one hands on to
 * android.location.LocationManager's GPS provider (Robolectric serves it) and returns play-services-tasks
 * Tasks. Only the members the app calls.
 */
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    // LocationManager's GPS provider takes only the interval; the others are kept as given
    private long interval;
    private long fastestInterval;
    private int priority;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    long getInterval() {
        return interval;
    }
}
