/*
 * Stand-in for Google Play services location, which needs the Play services app on the device.
 * Only the members GeoInjectorPlugin calls, backed by Android's LocationManager.
 */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
