/*
 * Stand-in for Google Play services location, which needs the Play services app on the device.
 * Only the members GeoInjectorPlugin calls, backed by Android's LocationManager.
 */
package com.google.android.gms.location;

import android.location.Location;

public final class LocationResult {
    private final Location location;

    LocationResult(Location location) {
        this.location = location;
    }

    public Location getLastLocation() {
        return location;
    }
}
