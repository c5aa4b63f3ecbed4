/*
 * Checks GeoInjectorPlugin in a Robolectric activity: a permission request through the bridge,
 * one-off position reads through both the FenbetroGeo JavaScript interface and the bridge, and a
 * watch fed by simulated fixes. setUp gives each test a fresh activity, its WebView and the shadow
 * location manager with GPS enabled. Results are read as bridge answers or as scripts the plugin
 * evaluates in the WebView. Reading a script first idles the harness so pending work has run.
 */
package com.fenbetro.gateway.plugins;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;

import com.fenbetro.gateway.AppHarness;
import com.fenbetro.gateway.MainActivity;
import com.fenbetro.gateway.ShadowRecordingWebView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class GeoInjectorPluginTest {
    /**
     * Both location permissions, used to grant them in the shadow application and as the names in
     * the faked permission result.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private MainActivity activity;
    private WebView webView;
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        activity = AppHarness.launch().get();
        webView = AppHarness.webView(activity);
        locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        // The fixes below are simulated on the GPS provider, so it is switched on for every test.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Builds a GPS fix at the given latitude and a fixed longitude, with accuracy 4 m and the time
     * in milliseconds. The elapsed time is the same instant in nanoseconds, so time 1000 gives
     * 1000000000 ns.
     */
    private static Location fix(double latitude, long time) {
        var location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(11.5);
        location.setAccuracy(4);
        location.setTime(time);
        location.setElapsedRealtimeNanos(time * 1000000);
        return location;
    }

    /**
     * Idles first so scripts the plugin queued have been evaluated before the last one is read.
     */
    private String lastJs() {
        AppHarness.idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    // Asks for the location permission through the bridge, answers the system's dialog as the
    // platform does and answers what the call got.
    private String requestPermission(boolean grant) {
        String id = AppHarness.post(activity, "GeoInjector", "requestPermission", "{}");
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        // Waits until the plugin launches the system permission dialog; the one-slot array lets
        // the lambda keep the intent it found.
        AppHarness.await(() -> (asked[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        int[] results = new int[LOCATION.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // receiveResult only delivers the dialog's answer, so a grant must also be recorded in the
        // shadow application for later permission checks to see it.
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(LOCATION);
        }
        shadowOf(activity).receiveResult(asked[0].intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", LOCATION)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        return AppHarness.answer(activity, id);
    }

    @Test
    public void requestPermissionResolvesWhenGrantedAndAsksOtherwise() {
        assertTrue(requestPermission(false).contains("Location permission denied"));
        assertTrue(requestPermission(true).contains("\"success\":true"));
        // Once permission is granted, a direct call succeeds and no further dialog is started.
        assertTrue(AppHarness.call(activity, "GeoInjector", "requestPermission", "{}").contains("\"success\":true"));
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void getCurrentPositionDeliversTheLastFixOrAnError() {
        var geo = (GeoInjectorPlugin.FenbetroGeoInterface) shadowOf(webView).getJavascriptInterface("FenbetroGeo");
        geo.getCurrentPosition();
        assertEquals("window.__fenbetro_geo_single_error('Location permission not granted')", lastJs());

        shadowOf(activity.getApplication()).grantPermissions(LOCATION);
        // With permission but no fix yet, the plugin reports that no location is available.
        geo.getCurrentPosition();
        assertEquals("window.__fenbetro_geo_single_error('No location available')", lastJs());

        locations.simulateLocation(fix(48.1, 1000));
        assertTrue(AppHarness.call(activity, "GeoInjector", "getCurrentPosition", "{}").contains("\"success\":true"));
        // This is checked among all recorded scripts rather than only the last one. Fields the fix
        // never set come out as null, and the timestamp is the fix time.
        assertTrue(ShadowRecordingWebView.SCRIPTS.contains("window.__fenbetro_geo_single({\"latitude\":48.1,\"longitude\":11.5,\"accuracy\":4.0,\"altitude\":null,"
                + "\"altitudeAccuracy\":null,\"speed\":null,\"heading\":null,\"timestamp\":1000})"));
    }

    @Test
    public void startWatchDeliversEachNewFixUntilStopWatchOrDestroy() {
        shadowOf(activity.getApplication()).grantPermissions(LOCATION);
        AppHarness.call(activity, "GeoInjector", "startWatch", "{}");
        locations.simulateLocation(fix(48.2, 2000));
        assertTrue(lastJs(), lastJs().startsWith("window.__fenbetro_geo_callback({\"latitude\":48.2,"));
        locations.simulateLocation(fix(48.3, 3000));
        assertTrue(lastJs().startsWith("window.__fenbetro_geo_callback({\"latitude\":48.3,"));

        AppHarness.call(activity, "GeoInjector", "stopWatch", "{}");
        // After stopWatch, a new fix must leave the last evaluated script unchanged.
        String stopped = lastJs();
        locations.simulateLocation(fix(48.4, 4000));
        assertEquals(stopped, lastJs());

        AppHarness.call(activity, "GeoInjector", "startWatch", "{}");
        // Destroying the activity during a watch has to unregister every location listener.
        activity.onDestroy();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }
}
