/*
 * Stand-in for Google Play services location, which needs the Play services app on the device.
 * Only the members GeoInjectorPlugin calls, backed by Android's LocationManager.
 */
package com.google.android.gms.location;

import android.app.Activity;

public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
