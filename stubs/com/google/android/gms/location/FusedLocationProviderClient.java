/*
 * Stand-in for Google Play services location, which needs the Play services app on the device.
 * Only the members GeoInjectorPlugin calls, backed by Android's LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderClient {
    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The newest last known fix of the enabled providers, or null when none has one.
     */
    public Task<Location> getLastLocation() {
        return Task.of(() -> {
            Location newest = null;
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            return newest;
        });
    }

    /**
     * Feeds the callback each new fix of the GPS provider (high accuracy) or the network provider.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        String provider = request.priority == Priority.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        return Task.of(() -> {
            LocationListener listener = location -> callback.onLocationResult(new LocationResult(location));
            // Only the minimum interval reaches the manager, and this runs at once on the calling
            // thread; Play services works asynchronously.
            locationManager.requestLocationUpdates(provider, request.minUpdateIntervalMillis, 0f, listener, looper);
            listeners.put(callback, listener);
            return null;
        });
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        return Task.of(() -> {
            LocationListener listener = listeners.remove(callback);
            if (listener != null) {
                locationManager.removeUpdates(listener);
            }
            return null;
        });
    }
}
