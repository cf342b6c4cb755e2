/*
 * Stand-in for com.google.android.gms:play-services-location, which is not served here: the real client
 * talks to Google Play services on a phone, a host these machines lack. This one hands on to
 * android.location.LocationManager's GPS provider (Robolectric serves it) and returns play-services-tasks
 * Tasks. Only the members the app calls.
 */
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public final class LocationResult {
    private final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    /** The newest location, or null when there is none. */
    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }
}
