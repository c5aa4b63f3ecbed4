/*
 * Stand-in for Google Play services location, which needs the Play services app on the device.
 * Only the members GeoInjectorPlugin calls, backed by Android's LocationManager.
 */
package com.google.android.gms.location;

public final class Priority {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private Priority() {
    }
}
