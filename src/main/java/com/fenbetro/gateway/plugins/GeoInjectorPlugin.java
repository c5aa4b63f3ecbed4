/*
 * Gives the page in the bridge WebView access to the fused location provider through two entry
 * points that share one implementation: Capacitor plugin methods, and a FenbetroGeo object added
 * with addJavascriptInterface when the plugin loads. Neither path returns a position directly.
 * Results reach the page by evaluating calls to window.__fenbetro_geo_single,
 * window.__fenbetro_geo_single_error or window.__fenbetro_geo_callback, which the page's scripts
 * must define. The shared state is the provider client set in load(), the single watch callback
 * and the watching flag; destroying the plugin stops any watch.
 */
package com.fenbetro.gateway.plugins;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.getcapacitor.PermissionState;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

import org.json.JSONObject;

/**
 * GeoInjector Capacitor Plugin
 *
 * Provides native GPS/location data to the browser UI running inside
 * the Capacitor WebView. Uses the fused location provider for
 * location updates.
 *
 * Register this plugin in MainActivity BEFORE super.onCreate():
 *   registerPlugin(GeoInjectorPlugin.class);
 */
@CapacitorPlugin(
    name = "GeoInjector",
    permissions = {
        @Permission(
            alias = "location",
            strings = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            }
        )
    }
)
public class GeoInjectorPlugin extends Plugin {

    private static final String TAG = "GeoInjector";

    // Created in load(), so every location method relies on load having run first.
    private FusedLocationProviderClient fusedClient;
    // Non-null from a successful doStartWatch until doStopWatch, which needs this exact object to
    // unregister it from the provider.
    private LocationCallback locationCallback;
    // Stops a second startWatch from overwriting locationCallback, which would leave the first
    // registration running with no reference left to remove it.
    private boolean watching = false;

    @Override
    public void load() {
        fusedClient = LocationServices.getFusedLocationProviderClient(getActivity());
        // WebView methods must run on the main thread, so the interface is added there; page
        // scripts see window.FenbetroGeo only from the WebView's next page load.
        getActivity().runOnUiThread(this::addJsInterface);
    }

    /**
     * Request location permissions from the user.
     */
    @PluginMethod
    public void requestPermission(PluginCall call) {
        // requestAllPermissions asks for every alias declared on the class, here only location.
        // The string must match the name of handlePermissionResult, because Capacitor finds the
        // callback by that name.
        if (getPermissionState("location") == PermissionState.GRANTED) {
            call.resolve();
        } else {
            requestAllPermissions(call, "handlePermissionResult");
        }
    }

    @PermissionCallback
    private void handlePermissionResult(PluginCall call) {
        if (getPermissionState("location") == PermissionState.GRANTED) {
            call.resolve();
        } else {
            call.reject("Location permission denied");
        }
    }

    /**
     * One-shot location fetch. Delivers the last known position to the page once.
     */
    @PluginMethod
    public void getCurrentPosition(PluginCall call) {
        // The call resolves as soon as the fetch starts, so its success says nothing about a
        // position; the position or an error arrives later through the window functions.
        doGetCurrentPosition();
        call.resolve();
    }

    /**
     * Start watching location updates (continuous).
     */
    @PluginMethod
    public void startWatch(PluginCall call) {
        // Resolves even when doStartWatch returned early because a watch was already running or
        // permission was missing; only the log records that.
        doStartWatch();
        call.resolve();
    }

    /**
     * Stop watching location updates.
     */
    @PluginMethod
    public void stopWatch(PluginCall call) {
        doStopWatch();
        call.resolve();
    }

    /**
     * The JS interface methods (callable from JS via @JavascriptInterface).
     * These are NOT @PluginMethod — they bridge JS→Java without Capacitor's async protocol.
     */
    public class FenbetroGeoInterface {
        private FenbetroGeoInterface() {
        }

        /**
         * Methods exposed this way are called on a WebView background thread rather than the main
         * thread, so every reply goes through evalJs.
         */
        @JavascriptInterface
        public void getCurrentPosition() {
            doGetCurrentPosition();
        }

        @JavascriptInterface
        public void startWatch() {
            doStartWatch();
        }

        @JavascriptInterface
        public void stopWatch() {
            doStopWatch();
        }
    }

    // ── Actual location logic ──────────────────────────────────────────

    @SuppressLint("MissingPermission")
    private void doGetCurrentPosition() {
        // Single-fetch errors go to the page's error function rather than rejecting a call, since
        // the JS-interface path has no call to reject.
        if (getPermissionState("location") != PermissionState.GRANTED) {
            evalJs("window.__fenbetro_geo_single_error('Location permission not granted')");
            return;
        }

        // getLastLocation yields the provider's cached fix, which can be null when none is cached;
        // deliverSingleLocation turns that case into an error message.
        try {
            // Use the last known location
            fusedClient.getLastLocation()
                .addOnSuccessListener(this::deliverSingleLocation)
                .addOnFailureListener(this::reportSingleError);

        } catch (SecurityException e) {
            evalJs("window.__fenbetro_geo_single_error('Location permission denied')");
        }
    }

    @SuppressLint("MissingPermission")
    private void doStartWatch() {
        if (watching) return;

        if (getPermissionState("location") != PermissionState.GRANTED) {
            Log.w(TAG, "Cannot start watch: no location permission");
            return;
        }

        // Asks for high-accuracy fixes every 1000 ms and accepts them as often as every 500 ms, so
        // the page may get up to two updates a second.
        LocationRequest request = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1000)
            .setMinUpdateIntervalMillis(500)
            .build();

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult result) {
                // A result can batch several fixes; only the newest is sent, and a batch without
                // one is skipped.
                android.location.Location loc = result.getLastLocation();
                if (loc != null) {
                    String json = locationToJson(loc);
                    evalJs("window.__fenbetro_geo_callback(" + json + ")");
                }
            }
        };

        try {
            fusedClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper());
            // Set only after registration succeeds, so after a SecurityException the flag stays
            // false and a later startWatch tries again.
            watching = true;
            Log.i(TAG, "GPS watch started");
        } catch (SecurityException e) {
            Log.e(TAG, "Location permission denied for watch", e);
        }
    }

    private void doStopWatch() {
        if (locationCallback != null) {
            fusedClient.removeLocationUpdates(locationCallback);
            locationCallback = null;
        }
        watching = false;
        Log.i(TAG, "GPS watch stopped");
    }

    @Override
    protected void handleOnDestroy() {
        // Unregisters the callback so the provider stops delivering fixes to this plugin once it
        // is destroyed.
        doStopWatch();
    }

    // ── JS delivery ────────────────────────────────────────────────────

    /**
     * Evaluate JavaScript in the WebView to deliver location data.
     * Safe to call from any thread — always dispatches to UI thread.
     */
    private void evalJs(final String script) {
        // The script travels to the main thread inside a PluginTask built from this plugin, the
        // script and the value 1.
        getActivity().runOnUiThread(new PluginTask(this, script, 1));
    }

    /**
     * Static entry point used by PluginTask; runs on the UI thread.
     */
    public static void evaluateScript(GeoInjectorPlugin plugin, String script) {
        // The WebView is looked up on each call; if it is null the script is dropped without a
        // log, and the null callback discards the script's result.
        WebView webView = plugin.getBridge().getWebView();
        if (webView != null) {
            webView.evaluateJavascript(script, null);
        }
    }

    private void deliverSingleLocation(android.location.Location location) {
        if (location != null) {
            String json = locationToJson(location);
            evalJs("window.__fenbetro_geo_single(" + json + ")");
        } else {
            evalJs("window.__fenbetro_geo_single_error('No location available')");
        }
    }

    // A null message becomes the text "null" through String.valueOf, so the page receives the
    // string 'null' rather than a missing argument.
    private void reportSingleError(Exception e) {
        // Quote the message as a JS string literal so it cannot break out of the call
        evalJs("window.__fenbetro_geo_single_error(" + JSONObject.quote(String.valueOf(e.getMessage())) + ")");
    }

    /**
     * Inject the JS interface via addJavascriptInterface after WebView is ready.
     * Runs on the UI thread, posted from load().
     */
    private void addJsInterface() {
        WebView webView = getBridge().getWebView();
        if (webView != null) {
            webView.addJavascriptInterface(new FenbetroGeoInterface(), "FenbetroGeo");
            Log.i(TAG, "Added FenbetroGeo JS interface");
        }
    }

    // Builds the JSON by hand: numbers use Java's decimal text, and any reading the fix lacks is
    // written as JSON null. For example, a fix at 48.5, 9.25 with accuracy 12 and no altitude
    // gives {"latitude":48.5,"longitude":9.25,"accuracy":12.0,"altitude":null,...}, with timestamp
    // in milliseconds since the epoch.
    private String locationToJson(android.location.Location loc) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"latitude\":").append(loc.getLatitude()).append(",");
        sb.append("\"longitude\":").append(loc.getLongitude()).append(",");
        sb.append("\"accuracy\":").append(loc.getAccuracy()).append(",");
        sb.append("\"altitude\":").append(loc.hasAltitude() ? loc.getAltitude() : "null").append(",");
        sb.append("\"altitudeAccuracy\":").append(loc.hasVerticalAccuracy() ? loc.getVerticalAccuracyMeters() : "null").append(",");
        sb.append("\"speed\":").append(loc.hasSpeed() ? loc.getSpeed() : "null").append(",");
        sb.append("\"heading\":").append(loc.hasBearing() ? loc.getBearing() : "null").append(",");
        sb.append("\"timestamp\":").append(loc.getTime());
        sb.append("}");
        return sb.toString();
    }
}
