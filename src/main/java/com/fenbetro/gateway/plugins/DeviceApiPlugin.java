/*
 * Exposes device and system state to JavaScript in the Capacitor WebView through an interface
 * object named FenbetroDevice, which is attached on the UI thread when the plugin loads. Each JS
 * call passes a callback id. The method gathers data or performs an action, then answers by
 * evaluating window.__fenbetro_device_cb with that id and a JSON string, or with null and an error
 * message. Network, battery, sensor and app-state listeners push events that no call asked for
 * through window.__fenbetro_device_event. Every script evaluation goes through evalJsOnUiThread,
 * and listener registrations are kept in fields so stop calls and handleOnDestroy can undo them.
 */
package com.fenbetro.gateway.plugins;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.getcapacitor.Plugin;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the camera permission is declared for the plugin. getPermissions just reports the state of
 * the other permissions it checks, and nothing in this class requests any of them.
 */
@CapacitorPlugin(name = "DeviceApi", permissions = {
    @Permission(strings = { Manifest.permission.CAMERA }, alias = "camera")
})
public class DeviceApiPlugin extends Plugin implements SensorEventListener {

    // Log tag for the info and warning messages written by this class.
    private static final String TAG = "DeviceApi";

    // Network push listener
    private ConnectivityManager.NetworkCallback networkCallback;

    // Battery push listener
    private BroadcastReceiver batteryReceiver;

    // Sensor state
    private SensorManager sensorManager;
    // This flag and gyroActive record which sensor is registered. The plugin itself is the single
    // SensorEventListener for both, so the flags stop a second start from registering twice.
    private boolean accelActive = false;
    private boolean gyroActive = false;

    // Throttle: minimum ms between pushes per sensor type
    private static final long SENSOR_THROTTLE_MS = 33;
    // Wall-clock times of the last pushed event per sensor. They start at 0, so the first event of
    // each sensor always passes the throttle.
    private long lastAccelTs = 0;
    private long lastGyroTs = 0;

    // App state push
    private boolean appStateListening = false;

    // ---- Lifecycle ----

    @Override
    public void load() {
        // The sensor start, stop and stopSensorMonitoring paths dereference sensorManager, so they
        // assume load has already run.
        sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        // WebView methods must be called on the UI thread, so attaching the interface is posted
        // there instead of done inline.
        getActivity().runOnUiThread(() -> addJavascriptInterface());
    }

    // ---- JavascriptInterface: registered on the Capacitor bridge WebView ----
    // Methods are called from JS via:
    //   window.FenbetroDevice.methodName(callbackId, arg)

    private void addJavascriptInterface() {
        // If the bridge has no WebView yet, nothing is attached and window.FenbetroDevice never
        // appears for page scripts.
        WebView webView = getBridge().getWebView();
        if (webView != null) {
            // Objects added with addJavascriptInterface become visible to page scripts only after
            // the WebView next loads a page.
            webView.addJavascriptInterface(new FenbetroDeviceInterface(), "FenbetroDevice");
            android.util.Log.i(TAG, "Added FenbetroDevice JS interface");
        }
    }

    // Every public method takes a callback id and one string argument, and returns void. Results
    // always come back asynchronously through resolveWithObject, resolveWithArray or
    // rejectCallback. These methods run on a WebView background thread, so the ones that touch the
    // window or start activities post their work to the UI thread.
    public class FenbetroDeviceInterface {

        @JavascriptInterface
        public void getNetworkInfo(String cbId, String args) {
            try {
                // The argument string is ignored. Any exception from building the snapshot,
                // including runtime ones, becomes a rejection carrying the exception message.
                resolveWithObject(cbId, getNetworkInfoJson());
            } catch (Exception e) {
                rejectCallback(cbId, e.getMessage());
            }
        }

        @JavascriptInterface
        public void getPermissions(String cbId, String args) {
            try {
                JSONObject result = new JSONObject();
                // declared and names are parallel arrays: entry i of one is reported under entry i
                // of the other, so adding a permission means extending both in the same position.
                String[] declared = {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.CAMERA,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT
                };
                String[] names = {"location", "coarseLocation", "camera", "bluetoothScan", "bluetoothConnect"};
                for (int i = 0; i < declared.length; i++) {
                    // Only two outcomes are reported, "granted" or "denied". A permission that was
                    // never asked for also shows as "denied".
                    boolean granted = androidx.core.content.ContextCompat.checkSelfPermission(
                        getContext(), declared[i]
                    ) == PackageManager.PERMISSION_GRANTED;
                    result.put(names[i], granted ? "granted" : "denied");
                }
                resolveWithObject(cbId, result);
            } catch (Exception e) {
                rejectCallback(cbId, e.getMessage());
            }
        }

        @JavascriptInterface
        public void getBattery(String cbId, String args) {
            try {
                resolveWithObject(cbId, getBatteryJson());
            } catch (Exception e) {
                rejectCallback(cbId, e.getMessage());
            }
        }

        @JavascriptInterface
        public void getAppVersion(String cbId, String args) {
            try {
                // Flags 0 ask for no extra package details, which is enough for the version fields
                // read below.
                PackageInfo pInfo = getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0);
                JSONObject result = new JSONObject();
                // With org.json, putting a null value removes the key, so if versionName is null
                // the "version" field is missing rather than null.
                result.put("version", pInfo.versionName);
                // The long version code combines the major and minor version codes, and is sent as
                // a JSON number.
                result.put("build", pInfo.getLongVersionCode());
                resolveWithObject(cbId, result);
            } catch (Exception e) {
                rejectCallback(cbId, e.getMessage());
            }
        }

        @JavascriptInterface
        public void getDeviceInfo(String cbId, String args) {
            try {
                JSONObject result = new JSONObject();
                result.put("model", Build.MODEL);
                result.put("manufacturer", Build.MANUFACTURER);
                result.put("android", Build.VERSION.RELEASE);
                result.put("sdkVersion", Build.VERSION.SDK_INT);
                result.put("brand", Build.BRAND);
                result.put("product", Build.PRODUCT);
                DisplayMetrics metrics = new DisplayMetrics();
                // The sizes are in physical pixels. density is the scale factor, so dividing a
                // pixel size by it gives density-independent pixels.
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                result.put("screenWidth", metrics.widthPixels);
                result.put("screenHeight", metrics.heightPixels);
                result.put("density", metrics.density);
                resolveWithObject(cbId, result);
            } catch (Exception e) {
                rejectCallback(cbId, e.getMessage());
            }
        }

        @JavascriptInterface
        public void getStorageInfo(String cbId, String args) {
            try {
                // The figures come from the filesystem that holds the app data directory, that is,
                // internal storage.
                StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
                JSONObject result = new JSONObject();
                // Bytes are converted to GiB and rounded to one decimal place. For example,
                // 64,000,000,000 bytes / 1,073,741,824 = 59.60, times 10 = 596.05, rounded to 596,
                // divided by 10 gives 59.6.
                result.put("totalGB", Math.round(stat.getTotalBytes() / (1024.0 * 1024 * 1024) * 10.0) / 10.0);
                // Available bytes are the space usable by this app, which can be less than the raw
                // free space.
                result.put("freeGB", Math.round(stat.getAvailableBytes() / (1024.0 * 1024 * 1024) * 10.0) / 10.0);
                resolveWithObject(cbId, result);
            } catch (Exception e) {
                rejectCallback(cbId, e.getMessage());
            }
        }

        @JavascriptInterface
        public void getHotspotStatus(String cbId, String args) {
            try {
                WifiManager wm = (WifiManager) getContext().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
                JSONObject result = new JSONObject();
                try {
                    // isWifiApEnabled is reached by reflection. Any failure, such as a missing
                    // method or refused access, reports false, so false can also mean the state
                    // could not be read.
                    Method m = wm.getClass().getDeclaredMethod("isWifiApEnabled");
                    m.setAccessible(true);
                    result.put("enabled", (Boolean) m.invoke(wm));
                } catch (Exception e) {
                    result.put("enabled", false);
                }
                // If the configuration is null, no "ssid" key is written at all. The field is set
                // to JSON null only when a value was read as null or the reflection threw.
                try {
                    Method m = wm.getClass().getDeclaredMethod("getWifiApConfiguration");
                    m.setAccessible(true);
                    Object config = m.invoke(wm);
                    if (config != null) {
                        // SSID is read as a public field of whatever configuration object was
                        // returned.
                        String ssid = (String) config.getClass().getField("SSID").get(config);
                        result.put("ssid", ssid != null ? ssid : JSONObject.NULL);
                    }
                } catch (Exception e) {
                    result.put("ssid", JSONObject.NULL);
                }
                resolveWithObject(cbId, result);
            } catch (Exception e) {
                rejectCallback(cbId, e.getMessage());
            }
        }

        @JavascriptInterface
        public void getWifiList(String cbId, String args) {
            try {
                WifiManager wm = (WifiManager) getContext().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
                // startScan only requests a scan. getScanResults returns the latest completed
                // results, which may come from an earlier scan.
                wm.startScan();
                java.util.List<ScanResult> results = wm.getScanResults();
                WifiInfo connected = wm.getConnectionInfo();
                // With no connection info the compare value is an empty string, so no entry is
                // marked connected.
                String connectedBssid = connected != null ? connected.getBSSID() : "";
                JSONArray arr = new JSONArray();
                for (ScanResult r : results) {
                    // Entries with a null or empty SSID, such as hidden networks, are left out of
                    // the list.
                    if (r.SSID == null || r.SSID.isEmpty()) continue;
                    JSONObject o = new JSONObject();
                    o.put("ssid", r.SSID);
                    o.put("bssid", r.BSSID);
                    // level is the signal in dBm and frequency is in MHz, as ScanResult reports
                    // them.
                    o.put("level", r.level);
                    o.put("frequency", r.frequency);
                    // The connected network is found by comparing BSSIDs, so only the access point
                    // actually joined is marked, not other access points with the same SSID.
                    o.put("connected", r.BSSID.equals(connectedBssid));
                    arr.put(o);
                }
                resolveWithArray(cbId, arr);
            } catch (Exception e) {
                rejectCallback(cbId, e.getMessage());
            }
        }

        @JavascriptInterface
        public void setKeepAwake(String cbId, String args) {
            // Only the exact string "1" (after trimming) turns the flag on. "0", "true" or
            // anything else clears it.
            final boolean enabled = "1".equals(args.trim());
            // Window flags must change on the UI thread. The reply is sent inside the runnable, so
            // JS hears back only after the flag has changed.
            getActivity().runOnUiThread(() -> {
                if (enabled) {
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                resolveWithObject(cbId, new JSONObject());
            });
        }

        @JavascriptInterface
        public void torch(String cbId, String args) {
            // Same on/off rule as setKeepAwake: only "1" enables the torch.
            final boolean enable = "1".equals(args.trim());
            try {
                android.hardware.camera2.CameraManager cm =
                    (android.hardware.camera2.CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
                String[] ids = cm.getCameraIdList();
                // Only the first camera id is used. With no cameras nothing is switched, yet the
                // call still resolves. If that camera has no flash unit, the exception becomes a
                // rejection.
                if (ids.length > 0) cm.setTorchMode(ids[0], enable);
                resolveWithObject(cbId, new JSONObject());
            } catch (Exception e) {
                rejectCallback(cbId, e.getMessage());
            }
        }

        @JavascriptInterface
        public void vibrate(String cbId, String args) {
            // The duration is parsed before the try, so a non-numeric argument throws here and no
            // callback is sent. A zero or negative duration makes createOneShot throw inside the
            // try, which gives a rejection.
            final int durationMs = Integer.parseInt(args.trim());
            try {
                Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                if (v != null && v.hasVibrator()) {
                    // The platform's default strength is used. Only the duration is chosen by the
                    // caller.
                    v.vibrate(VibrationEffect.createOneShot(durationMs, VibrationEffect.DEFAULT_AMPLITUDE));
                }
                resolveWithObject(cbId, new JSONObject());
            } catch (Exception e) {
                rejectCallback(cbId, e.getMessage());
            }
        }

        @JavascriptInterface
        public void getScreenBrightness(String cbId, String args) {
            // The argument is ignored and this method sends no reply itself. Any answer comes from
            // the DeviceCommandTask posted to the UI thread.
            getActivity().runOnUiThread(new DeviceCommandTask(1, this, cbId));
        }

        @JavascriptInterface
        public void setScreenBrightness(String cbId, String args) {
            // As in vibrate, a non-numeric level fails before any callback is set up, so JS gets
            // no answer.
            final int level = Integer.parseInt(args.trim());
            getActivity().runOnUiThread(() -> {
                try {
                    android.view.WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    // The level is clamped to 0–100 and scaled to the 0.0–1.0 window range. For
                    // example, 42 gives 0.42f, 150 gives 1.0f and -5 gives 0.0f. This overrides
                    // brightness for this window only; the system setting is unchanged.
                    lp.screenBrightness = Math.max(0, Math.min(100, level)) / 100.0f;
                    getActivity().getWindow().setAttributes(lp);
                    resolveWithObject(cbId, new JSONObject());
                } catch (Exception e) {
                    rejectCallback(cbId, e.getMessage());
                }
            });
        }

        @JavascriptInterface
        public void openSettings(String cbId, String section) {
            // The argument string is passed on as the settings section name. Any reply comes from
            // the posted BridgeTask, not from this method.
            getActivity().runOnUiThread(new BridgeTask(this, section, cbId, 0));
        }

        @JavascriptInterface
        public void openHotspotSettings(String cbId, String args) {
            getActivity().runOnUiThread(new DeviceCommandTask(2, this, cbId));
        }

        @JavascriptInterface
        public void openWifiSettings(String cbId, String args) {
            getActivity().runOnUiThread(new DeviceCommandTask(0, this, cbId));
        }

        @JavascriptInterface
        public void startNetworkListener(String cbId, String args) {
            // Starting again while a callback is registered only resolves. The existing callback
            // stays and no second one is added.
            if (networkCallback != null) { resolveWithObject(cbId, new JSONObject()); return; }
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // All three events rebuild the full snapshot rather than describing the change, so JS
            // may get several identical payloads for one network change.
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override public void onAvailable(Network network) { firePushNetworkEvent(); }
                @Override public void onLost(Network network) { firePushNetworkEvent(); }
                @Override public void onCapabilitiesChanged(Network network, NetworkCapabilities caps) { firePushNetworkEvent(); }
            };
            // The request is built without adding any transport, so Wi-Fi and cellular networks
            // alike trigger the callback.
            cm.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);
            resolveWithObject(cbId, new JSONObject());
        }

        @JavascriptInterface
        public void stopNetworkListener(String cbId, String args) {
            // When no listener is registered this does nothing except resolve.
            stopNetworkMonitoring();
            resolveWithObject(cbId, new JSONObject());
        }

        /**
         * There is no callback id for a push, so a failure here can only be logged.
         */
        private void firePushNetworkEvent() {
            try {
                String json = getNetworkInfoJson().toString();
                // The JSON is embedded in a single-quoted JS string literal, which is why it is
                // escaped. The JS handler receives a string and has to parse it.
                evalJsOnUiThread("window.__fenbetro_device_event('networkChange','" + escapeJsString(json) + "')");
            } catch (Exception e) {
                android.util.Log.w(TAG, "pushNetworkEvent failed", e);
            }
        }

        @JavascriptInterface
        public void startBatteryListener(String cbId, String args) {
            // As with the network listener, a repeat start resolves without registering another
            // receiver.
            if (batteryReceiver != null) { resolveWithObject(cbId, new JSONObject()); return; }
            // The intent that arrives is ignored. Each broadcast triggers a fresh query through
            // getBatteryJson.
            batteryReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    try {
                        String json = getBatteryJson().toString();
                        evalJsOnUiThread("window.__fenbetro_device_event('batteryChange','" + escapeJsString(json) + "')");
                    } catch (Exception e) {
                        android.util.Log.w(TAG, "batteryChange push failed", e);
                    }
                }
            };
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current state
            // right after registering. JS therefore sees a first batteryChange event almost at
            // once.
            getContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            resolveWithObject(cbId, new JSONObject());
        }

        @JavascriptInterface
        public void stopBatteryListener(String cbId, String args) {
            stopBatteryMonitoring();
            resolveWithObject(cbId, new JSONObject());
        }

        @JavascriptInterface
        public void startAccelerometer(String cbId, String args) {
            // The flag makes repeat starts resolve without registering again.
            if (accelActive) { resolveWithObject(cbId, new JSONObject()); return; }
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                // SENSOR_DELAY_UI sets the delivery rate. onSensorChanged then throttles pushes
                // further to at most one every 33 ms.
                sensorManager.registerListener(DeviceApiPlugin.this, sensor, SensorManager.SENSOR_DELAY_UI);
                accelActive = true;
                resolveWithObject(cbId, new JSONObject());
            } else {
                // On a device without this sensor the flag stays false, so a later start tries
                // again.
                rejectCallback(cbId, "Accelerometer not available");
            }
        }

        @JavascriptInterface
        public void stopAccelerometer(String cbId, String args) {
            if (accelActive) {
                Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                // Only the accelerometer is unregistered, so a running gyroscope keeps delivering
                // events.
                if (sensor != null) sensorManager.unregisterListener(DeviceApiPlugin.this, sensor);
                accelActive = false;
            }
            resolveWithObject(cbId, new JSONObject());
        }

        @JavascriptInterface
        public void startGyroscope(String cbId, String args) {
            if (gyroActive) { resolveWithObject(cbId, new JSONObject()); return; }
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            if (sensor != null) {
                sensorManager.registerListener(DeviceApiPlugin.this, sensor, SensorManager.SENSOR_DELAY_UI);
                gyroActive = true;
                resolveWithObject(cbId, new JSONObject());
            } else {
                rejectCallback(cbId, "Gyroscope not available");
            }
        }

        @JavascriptInterface
        public void stopGyroscope(String cbId, String args) {
            if (gyroActive) {
                Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
                // Mirrors stopAccelerometer: the accelerometer, if running, is left registered.
                if (sensor != null) sensorManager.unregisterListener(DeviceApiPlugin.this, sensor);
                gyroActive = false;
            }
            resolveWithObject(cbId, new JSONObject());
        }

        @JavascriptInterface
        public void stopSensors(String cbId, String args) {
            // Unlike the per-sensor stops, this removes every sensor registered for the plugin and
            // clears both flags.
            stopSensorMonitoring();
            resolveWithObject(cbId, new JSONObject());
        }

        @JavascriptInterface
        public void startAppStateListener(String cbId, String args) {
            // Nothing in this class ever sets the flag back to false, so once started, foreground
            // and background events continue for the plugin's lifetime.
            appStateListening = true;
            resolveWithObject(cbId, new JSONObject());
        }

        // ---- Static entry points used by BridgeTask and DeviceCommandTask to reach the private helpers ----

        public static void doOpenSettings(FenbetroDeviceInterface device, String section, String cbId) {
            // These static methods just forward to the private instance helpers of the interface
            // object they are given.
            device.doOpenSettings(section, cbId);
        }

        public static void doOpenWifiSettings(FenbetroDeviceInterface device, String cbId) {
            device.doOpenWifiSettings(cbId);
        }

        public static void doGetScreenBrightness(FenbetroDeviceInterface device, String cbId) {
            device.doGetScreenBrightness(cbId);
        }

        public static void doOpenHotspotSettings(FenbetroDeviceInterface device, String cbId) {
            device.doOpenHotspotSettings(cbId);
        }

        // ---- Private helpers (called from within @JavascriptInterface methods) ----

        private void doGetScreenBrightness(String cbId) {
            try {
                android.view.WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                // A negative value means the window has no brightness override, which is the case
                // until setScreenBrightness has been called.
                float brightness = lp.screenBrightness;
                JSONObject result = new JSONObject();
                if (brightness < 0) {
                    // The system setting uses a 0–255 scale, and 128 is used when it cannot be
                    // read. Example: 200 gives round(200 × 100 / 255) = 78, and the default 128
                    // gives 50.
                    int systemBrightness = android.provider.Settings.System.getInt(
                        getContext().getContentResolver(),
                        android.provider.Settings.System.SCREEN_BRIGHTNESS, 128);
                    result.put("level", Math.round(systemBrightness * 100f / 255));
                    // Here "auto" true only means the window follows the system value; it says
                    // nothing about adaptive brightness.
                    result.put("auto", true);
                } else {
                    // A window override of 0.42 is reported as level 42 with auto false.
                    result.put("level", Math.round(brightness * 100f));
                    result.put("auto", false);
                }
                resolveWithObject(cbId, result);
            } catch (Exception e) {
                rejectCallback(cbId, e.getMessage());
            }
        }

        private void doOpenHotspotSettings(String cbId) {
            try {
                // If no activity handles this action, startActivity throws and the wireless
                // settings screen is tried instead.
                Intent intent = new Intent("android.settings.TETHER_SETTINGS");
                getActivity().startActivity(intent);
            } catch (Exception e) {
                try {
                    getActivity().startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                } catch (Exception e2) {
                    // Both screens failed to open, so the call is rejected and the return skips
                    // the resolve below.
                    rejectCallback(cbId, e2.getMessage());
                    return;
                }
            }
            // Reached once either settings screen has been started.
            resolveWithObject(cbId, new JSONObject());
        }

        private void doOpenWifiSettings(String cbId) {
            try {
                getActivity().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                resolveWithObject(cbId, new JSONObject());
            } catch (Exception e) {
                rejectCallback(cbId, e.getMessage());
            }
        }

        private void doOpenSettings(String section, String cbId) {
            try {
                Intent intent;
                // A null or blank section falls to the default, the main settings screen. So does
                // any unknown or differently cased name, such as "WiFi".
                switch (section == null ? "" : section.trim()) {
                    case "wifi":      intent = new Intent(Settings.ACTION_WIFI_SETTINGS); break;
                    // Hotspot delegates to its own helper, which sends the reply itself. The
                    // return avoids a second start and a second resolve.
                    case "hotspot":   doOpenHotspotSettings(cbId); return;
                    case "bluetooth": intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS); break;
                    case "location":  intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS); break;
                    case "display":   intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS); break;
                    case "sound":     intent = new Intent(Settings.ACTION_SOUND_SETTINGS); break;
                    case "battery":   intent = new Intent("android.settings.BATTERY_SAVER_SETTINGS"); break;
                    case "apps":      intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS); break;
                    case "airplane":  intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS); break;
                    case "nfc":       intent = new Intent(Settings.ACTION_NFC_SETTINGS); break;
                    case "security":  intent = new Intent(Settings.ACTION_SECURITY_SETTINGS); break;
                    case "date":      intent = new Intent(Settings.ACTION_DATE_SETTINGS); break;
                    default:          intent = new Intent(Settings.ACTION_SETTINGS); break;
                }
                getActivity().startActivity(intent);
                resolveWithObject(cbId, new JSONObject());
            } catch (Exception e) {
                rejectCallback(cbId, e.getMessage());
            }
        }
    }

    @Override
    public void handleOnResume() {
        super.handleOnResume();
        // The payload is a fixed JSON literal, so no escaping is needed.
        if (appStateListening) {
            evalJsOnUiThread("window.__fenbetro_device_event('appState','{\"state\":\"foreground\"}')");
        }
    }

    @Override
    public void handleOnPause() {
        super.handleOnPause();
        if (appStateListening) {
            evalJsOnUiThread("window.__fenbetro_device_event('appState','{\"state\":\"background\"}')");
        }
    }

    @Override
    public void handleOnDestroy() {
        // Releases the network, battery and sensor listeners. The app-state flag is left as is,
        // since it holds no registration.
        super.handleOnDestroy();
        stopNetworkMonitoring();
        stopBatteryMonitoring();
        stopSensorMonitoring();
    }

    // ---- Internal helpers ----

    private void stopNetworkMonitoring() {
        // Any exception from unregistering is ignored. Nulling the field afterwards lets a later
        // startNetworkListener register again.
        if (networkCallback != null) {
            try {
                ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                    .unregisterNetworkCallback(networkCallback);
            } catch (Exception ignored) { }
            networkCallback = null;
        }
    }

    private void stopBatteryMonitoring() {
        if (batteryReceiver != null) {
            // Same pattern as the network stop: unregister failures are ignored, and clearing the
            // field allows a fresh start.
            try { getContext().unregisterReceiver(batteryReceiver); } catch (Exception ignored) { }
            batteryReceiver = null;
        }
    }

    private void stopSensorMonitoring() {
        // Unregistering without naming a sensor removes this listener from every sensor at once.
        sensorManager.unregisterListener(this);
        accelActive = false;
        gyroActive = false;
    }

    private JSONObject getNetworkInfoJson() throws JSONException {
        JSONObject result = new JSONObject();
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network activeNetwork = cm.getActiveNetwork();
        // With no active network, caps is null, so every flag is false and the type is "none".
        NetworkCapabilities caps = activeNetwork != null ? cm.getNetworkCapabilities(activeNetwork) : null;

        boolean isWifi = caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        boolean isCellular = caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
        boolean hasInternet = caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);

        result.put("isWifi", isWifi);
        result.put("isCellular", isCellular);
        result.put("hasInternet", hasInternet);
        // When both transports are present, "wifi" wins over "cellular".
        result.put("type", isWifi ? "wifi" : isCellular ? "cellular" : "none");

        WifiManager wm = (WifiManager) getContext().getApplicationContext()
            .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifi = wm.getConnectionInfo();
        if (isWifi && wifi != null) {
            String ssid = wifi.getSSID();
            // getSSID wraps UTF-8 names in double quotes, which are removed here: a value of
            // "Home" in quotes becomes Home. A null SSID leaves the key out.
            result.put("wifiSsid", ssid != null ? ssid.replace("\"", "") : ssid);
            int ip = wifi.getIpAddress();
            // The address is packed low byte first. For example, 0x0101A8C0 yields 192.168.1.1.
            result.put("wifiIp", String.format("%d.%d.%d.%d",
                ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff));
            // RSSI of the current Wi-Fi link, in dBm.
            result.put("signalStrength", wifi.getRssi());
        }

        TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            result.put("operator", tm.getNetworkOperatorName());
            String cellType;
            // Runtime exceptions here, such as a SecurityException when phone-state access is not
            // granted, are not caught in this method. getNetworkInfo turns them into a rejection
            // and firePushNetworkEvent logs them.
            switch (tm.getDataNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_LTE:  cellType = "LTE";  break;
                case TelephonyManager.NETWORK_TYPE_NR:   cellType = "5G";   break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP: cellType = "HSPA"; break;
                case TelephonyManager.NETWORK_TYPE_UMTS: cellType = "3G";   break;
                case TelephonyManager.NETWORK_TYPE_EDGE: cellType = "EDGE"; break;
                case TelephonyManager.NETWORK_TYPE_GPRS: cellType = "GPRS"; break;
                // Any type not listed maps to "unknown" while on cellular. Otherwise it is "none",
                // for example NETWORK_TYPE_UNKNOWN while on Wi-Fi only.
                default:                                  cellType = isCellular ? "unknown" : "none"; break;
            }
            result.put("cellType", cellType);
        }

        try {
            // Same reflective hotspot check as in getHotspotStatus, with false on any failure.
            Method m = wm.getClass().getDeclaredMethod("isWifiApEnabled");
            m.setAccessible(true);
            result.put("isHotspotActive", (Boolean) m.invoke(wm));
        } catch (Exception e) {
            result.put("isHotspotActive", false);
        }

        return result;
    }

    private JSONObject getBatteryJson() throws JSONException {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Passing a null receiver registers nothing. The call just returns the current sticky
        // battery intent.
        Intent intent = getContext().registerReceiver(null, filter);
        JSONObject result = new JSONObject();
        // With no sticky intent the result is an empty object.
        if (intent != null) {
            int level   = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale   = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int status  = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            int temp    = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
            // The level is scaled to a percentage. For example, 45 of 100 gives 45 and 3 of 5
            // gives 60. A missing scale (-1) gives -1.
            result.put("level", scale > 0 ? Math.round(level * 100f / scale) : -1);
            // A full battery also counts as charging.
            result.put("charging", status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL);
            // Other plug types, such as wireless, leave both this and acCharging false.
            result.put("usbCharging", plugged == BatteryManager.BATTERY_PLUGGED_USB);
            result.put("acCharging", plugged == BatteryManager.BATTERY_PLUGGED_AC);
            // The extra is in tenths of a degree Celsius, so 285 becomes 28.5. A missing value
            // (-1) becomes -0.1.
            result.put("temperature", temp / 10.0);
        }
        return result;
    }

    private void resolveWithObject(String cbId, JSONObject obj) {
        // cbId is inserted as-is between single quotes, so it must not contain a quote or
        // backslash. Only the payload is escaped.
        evalJsOnUiThread("window.__fenbetro_device_cb('" + cbId + "','" + escapeJsString(obj.toString()) + "')");
    }

    private void resolveWithArray(String cbId, JSONArray arr) {
        evalJsOnUiThread("window.__fenbetro_device_cb('" + cbId + "','" + escapeJsString(arr.toString()) + "')");
    }

    // A null second argument marks failure to the JS side. String.valueOf turns a null exception
    // message into the text "null".
    private void rejectCallback(String cbId, String message) {
        evalJsOnUiThread("window.__fenbetro_device_cb('" + cbId + "',null,'" + escapeJsString(String.valueOf(message)) + "')");
    }

    private String escapeJsString(String s) {
        // Backslashes are doubled first, so the backslashes added for quotes and newlines are not
        // doubled again. For example, it's becomes it\'s, and carriage returns are dropped.
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "");
    }

    private void evalJsOnUiThread(final String js) {
        // Every evaluation is handed to the UI thread as a PluginTask, because WebView script
        // evaluation must run there.
        getActivity().runOnUiThread(new PluginTask(this, js, 0));
    }

    /**
     * Static entry point used by PluginTask to reach the private evaluator.
     */
    public static void evaluateJsInWebView(DeviceApiPlugin plugin, String js) {
        // Static forwarder to the private evaluator below, for callers that hold only a plugin
        // reference.
        plugin.evaluateJsInWebView(js);
    }

    private void evaluateJsInWebView(String js) {
        android.webkit.WebView webView = getBridge().getWebView();
        // No result callback is passed, so any value the script returns is discarded.
        if (webView != null) webView.evaluateJavascript(js, null);
    }

    // ---- SensorEventListener ----

    @Override
    public void onSensorChanged(SensorEvent event) {
        long now = System.currentTimeMillis();
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Throttle example: with lastAccelTs at 1000, an event at 1020 is dropped (20 < 33),
            // while one at 1040 is pushed and becomes the new mark.
            if (now - lastAccelTs < SENSOR_THROTTLE_MS) return;
            lastAccelTs = now;
            // The payload holds only numbers, so unlike other pushes it is inserted without
            // escaping.
            String payload = String.format(
                "{\"x\":%.4f,\"y\":%.4f,\"z\":%.4f,\"timestamp\":%d}",
                event.values[0], event.values[1], event.values[2], now
            );
            evalJsOnUiThread("window.__fenbetro_device_event('accelerometer','" + payload + "')");
        } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            // The gyroscope has its own timestamp, so both sensors can each push up to once every
            // 33 ms.
            if (now - lastGyroTs < SENSOR_THROTTLE_MS) return;
            lastGyroTs = now;
            String payload = String.format(
                "{\"x\":%.4f,\"y\":%.4f,\"z\":%.4f,\"timestamp\":%d}",
                event.values[0], event.values[1], event.values[2], now
            );
            evalJsOnUiThread("window.__fenbetro_device_event('gyroscope','" + payload + "')");
        }
    }

    // Required by SensorEventListener. Accuracy changes are not forwarded to JavaScript.
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }
}
