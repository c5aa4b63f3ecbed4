/*
 * Drives the DeviceApi plugin's JavaScript interface directly from Java, after launching
 * MainActivity and fetching the object registered as "FenbetroDevice". Each call passes an id and
 * a string argument. The plugin answers by evaluating a callback script with that id and pushes
 * events through a separate event script; ShadowRecordingWebView.SCRIPTS captures both, and answer
 * and events parse them back. Device state is staged with Robolectric shadows before each call,
 * and the event test uses the activity controller to pause, resume and destroy the activity.
 */
package com.fenbetro.gateway.plugins;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.fenbetro.gateway.AppHarness;
import com.fenbetro.gateway.MainActivity;
import com.fenbetro.gateway.ShadowRecordingWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceApiPluginTest {
    /**
     * Kept so tests can move the activity through its lifecycle and check what the plugin does on
     * pause, resume and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private DeviceApiPlugin.FenbetroDeviceInterface device;

    @Before
    public void setUp() {
        controller = AppHarness.launch();
        activity = controller.get();
        // The same object the page reaches as FenbetroDevice; calling it here skips the JavaScript
        // side.
        device = (DeviceApiPlugin.FenbetroDeviceInterface) shadowOf(AppHarness.webView(activity)).getJavascriptInterface("FenbetroDevice");
    }

    // What the page got for the call with this id: the answer's text, or "error: " and the message.
    private String answer(String id) {
        // Drains the main looper first so that answers posted there are already recorded.
        AppHarness.idle();
        String prefix = "window.__fenbetro_device_cb('" + id + "',";
        // The first matching script wins, and SCRIPTS is cleared only by launch and events(), so
        // an id should be read once per use.
        for (String script : ShadowRecordingWebView.SCRIPTS) {
            if (script.startsWith(prefix)) {
                // Cuts off the prefix and the closing parenthesis. For
                // "window.__fenbetro_device_cb('b','{...}')" rest is "'{...}'" and the result is
                // "{...}". For an error, rest is "null,'Accelerometer not available'", and the six
                // characters "null,'" and the last quote are dropped.
                String rest = script.substring(prefix.length(), script.length() - 1);
                return rest.startsWith("null,") ? "error: " + rest.substring(6, rest.length() - 1) : rest.substring(1, rest.length() - 1);
            }
        }
        // null means no answer for this id has been evaluated yet.
        return null;
    }

    @Test
    public void informationCallsAnswerFromTheDeviceState() throws Exception {
        var connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Marks the active network as Wi-Fi with internet access.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        var wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo connected = ShadowWifiInfo.newInstance();
        // The SSID carries quotes, as WifiInfo reports it; the answer shows it without them.
        shadowOf(connected).setSSID("\"Gateway\"");
        shadowOf(connected).setBSSID("02:00:00:00:00:01");
        shadowOf(connected).setInetAddress(java.net.InetAddress.getByAddress(new byte[] {(byte) 192, (byte) 168, 1, 20}));
        shadowOf(connected).setRssi(-48);
        shadowOf(wifi).setConnectionInfo(connected);
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        device.getNetworkInfo("n", "");
        assertEquals("{\"isWifi\":true,\"isCellular\":false,\"hasInternet\":true,\"type\":\"wifi\",\"wifiSsid\":\"Gateway\",\"wifiIp\":"
                + "\"192.168.1.20\",\"signalStrength\":-48,\"operator\":\"\",\"cellType\":\"LTE\",\"isHotspotActive\":false}", answer("n"));

        // Level 40 on scale 50 is reported as 80, and temperature 315 in tenths of a degree as
        // 31.5.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40)
                .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB).putExtra(BatteryManager.EXTRA_TEMPERATURE, 315));
        device.getBattery("b", "");
        assertEquals("{\"level\":80,\"charging\":true,\"usbCharging\":true,\"acCharging\":false,\"temperature\":31.5}", answer("b"));

        var gateway = new ScanResult();
        gateway.SSID = "Gateway";
        gateway.BSSID = "02:00:00:00:00:01";
        gateway.level = -40;
        gateway.frequency = 2412;
        // The blank second ScanResult does not appear in the list. The named one is marked
        // connected, matching the SSID and BSSID of the connection set above.
        shadowOf(wifi).setScanResults(Arrays.asList(gateway, new ScanResult()));
        device.getWifiList("w", "");
        assertEquals("[{\"ssid\":\"Gateway\",\"bssid\":\"02:00:00:00:00:01\",\"level\":-40,\"frequency\":2412,\"connected\":true}]", answer("w"));

        // Only the camera is granted, so location and coarse location come back denied.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        device.getPermissions("p", "");
        assertTrue(answer("p").startsWith("{\"location\":\"denied\",\"coarseLocation\":\"denied\",\"camera\":\"granted\""));

        device.getAppVersion("v", "");
        assertEquals("{\"version\":\"1.0\",\"build\":1}", answer("v"));
        device.getDeviceInfo("d", "");
        assertTrue(answer("d").contains("\"sdkVersion\":35,"));
        device.getStorageInfo("s", "");
        assertTrue(answer("s").contains("\"freeGB\":"));
        device.getHotspotStatus("h", "");
        assertTrue(answer("h").startsWith("{\"enabled\":false"));
    }

    @Test
    public void controlsSetKeepAwakeTorchVibrationAndBrightness() throws Exception {
        // The argument is text: "0" clears the keep-screen-on flag and "1" sets it.
        device.setKeepAwake("k", "0");
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        device.setKeepAwake("k", "1");
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        var cameras = activity.getSystemService(CameraManager.class);
        // Adds one camera with id "0" for the torch to switch on.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        device.torch("t", "1");
        assertTrue(shadowOf(cameras).getTorchMode("0"));

        var vibrator = activity.getSystemService(Vibrator.class);
        shadowOf(vibrator).setHasVibrator(true);
        // The argument is the duration in milliseconds.
        device.vibrate("v", "120");
        assertEquals(120, shadowOf(vibrator).getMilliseconds());

        // 150 is held to 100 when read back, and -5 becomes a window brightness of 0.0.
        device.setScreenBrightness("s", "150");
        device.getScreenBrightness("g", "");
        assertEquals("{\"level\":100,\"auto\":false}", answer("g"));
        device.setScreenBrightness("s", "-5");
        assertEquals(0.0f, activity.getWindow().getAttributes().screenBrightness, 0);

        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        activity.getWindow().setAttributes(attributes);
        // With the window override cleared, the level comes from the system setting: 51 of 255
        // reads as 20, and auto is reported as true.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        device.getScreenBrightness("a", "");
        assertEquals("{\"level\":20,\"auto\":true}", answer("a"));
    }

    @Test
    public void settingsScreensStartTheirIntents() {
        // A plain section, the hotspot, one with spaces and unknown ones stand for the others.
        String[][] sections = {{"wifi", "WIFI_SETTINGS"}, {"hotspot", "TETHER_SETTINGS"}, {" date ", "DATE_SETTINGS"},
            {"unknown", "SETTINGS"}, {null, "SETTINGS"}};
        for (String[] section : sections) {
            device.openSettings("o", section[0]);
            // getNextStartedActivity takes each intent off the queue, so each check sees only the
            // intent just started.
            assertEquals("android.settings." + section[1], shadowOf(activity).getNextStartedActivity().getAction());
        }
        device.openWifiSettings("w", "");
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        device.openHotspotSettings("h", "");
        assertEquals("android.settings.TETHER_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        // openHotspotSettings answers with an empty JSON object.
        assertEquals("{}", answer("h"));
    }

    // The events the page got since the last look, as "name payload".
    private List<String> events() {
        // Idles first so that posted events are recorded.
        AppHarness.idle();
        List<String> events = new ArrayList<>();
        for (String script : ShadowRecordingWebView.SCRIPTS) {
            if (script.startsWith("window.__fenbetro_device_event('")) {
                String[] parts = script.split("','", 2);
                // substring(32) drops the 32 characters of "window.__fenbetro_device_event('" to
                // leave the event name, and the last two characters "')" are cut from the payload.
                // For "window.__fenbetro_device_event('appState','{\"state\":\"background\"}')"
                // this gives "appState {\"state\":\"background\"}".
                events.add(parts[0].substring(32) + " " + parts[1].substring(0, parts[1].length() - 2));
            }
        }
        // Clearing here makes the next call report only newer events.
        ShadowRecordingWebView.SCRIPTS.clear();
        return events;
    }

    @Test
    public void eventsArriveBetweenTheirStartAndStopCalls() throws Exception {
        var connectivity = activity.getSystemService(ConnectivityManager.class);
        device.startNetworkListener("n", "");
        // Calling onAvailable on each registered callback stands for the network coming up and
        // produces one networkChange event.
        shadowOf(connectivity).getNetworkCallbacks().forEach(callback -> callback.onAvailable(null));
        assertTrue(events().get(0).startsWith("networkChange {\"isWifi\":"));
        device.stopNetworkListener("n", "");
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());

        device.startBatteryListener("b", "");
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 7)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Level 7 on scale 100 is reported as 7.
        assertTrue(events().get(0).startsWith("batteryChange {\"level\":7,"));

        var sensors = activity.getSystemService(SensorManager.class);
        device.startAccelerometer("a", "");
        // With no accelerometer registered, the start call answers with an error.
        assertEquals("error: Accelerometer not available", answer("a"));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(gyroscope);
        device.startAccelerometer("a", "");
        device.startGyroscope("g", "");
        device.startAppStateListener("s", "");
        // Three readings are sent (accelerometer, gyroscope, accelerometer), but only the first
        // two appear as events, with values written to four decimals.
        for (Sensor sensor : new Sensor[] {accelerometer, gyroscope, accelerometer}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {1, 2, 3}).build());
        }
        // Pausing and resuming adds the background and foreground appState events after the sensor
        // events.
        controller.pause().resume();
        List<String> events = events();
        assertEquals(4, events.size());
        assertTrue(events.get(0).startsWith("accelerometer {\"x\":1.0000,\"y\":2.0000,\"z\":3.0000,\"timestamp\":"));
        assertTrue(events.get(1).startsWith("gyroscope {\"x\":1.0000,"));
        assertEquals(Arrays.asList("appState {\"state\":\"background\"}", "appState {\"state\":\"foreground\"}"), events.subList(2, 4));

        var plugin = (DeviceApiPlugin) activity.getBridge().getPlugin("DeviceApi").getInstance();
        device.stopAccelerometer("a", "");
        // Stopping the accelerometer removes only that sensor's listener; the gyroscope keeps its
        // own.
        assertFalse(shadowOf(sensors).hasListener(plugin, accelerometer));
        assertTrue(shadowOf(sensors).hasListener(plugin, gyroscope));
        device.startNetworkListener("n", "");
        // Destroying the activity removes the restarted network callback and every sensor
        // listener. The battery broadcast sent afterwards produces no event, so only the
        // background event from pausing remains.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
        assertFalse(shadowOf(sensors).hasListener(plugin));
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        assertEquals(List.of("appState {\"state\":\"background\"}"), events());
    }
}
