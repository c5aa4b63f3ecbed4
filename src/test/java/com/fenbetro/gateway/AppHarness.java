/*
 * Starts MainActivity through Robolectric and then plays the page's part. It posts plugin calls
 * into the bridge's androidBridge JavaScript interface and waits on the main looper for the script
 * that answers them. launch clears the recorded scripts, call is post followed by answer, and
 * await is the polling loop that every wait relies on. All methods are static, and the call id
 * counter is shared by the whole test run.
 */
package com.fenbetro.gateway;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts MainActivity as Android would, and reaches its plugins as the page does.
 */
public final class AppHarness {
    /**
     * Shared by all tests in the JVM and only ever incremented, so each post gets an id that no
     * earlier post used.
     */
    private static int callbackId;

    private AppHarness() {
    }

    public static ActivityController<MainActivity> launch() {
        // Gives ShadowWebView a current WebView package with a name and version before the
        // activity is built.
        var webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "120.0.0.0";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        // SCRIPTS is static, so clearing it here keeps scripts from an earlier test out of this
        // one.
        ShadowRecordingWebView.SCRIPTS.clear();
        // setup() takes the activity through create, start and resume, and idle() then runs the
        // work posted during startup.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    public static WebView webView(MainActivity activity) {
        return activity.getBridge().getWebView();
    }

    // Calls a plugin method through the bridge as the page does; answers the call's id.
    public static String post(MainActivity activity, String plugin, String method, String options) {
        // options is spliced into the JSON text as is, so it must already be a JSON value such as
        // "{}".
        var id = String.valueOf(++callbackId);
        ((MessageHandler) shadowOf(webView(activity)).getJavascriptInterface("androidBridge")).postMessage(
                "{\"type\":\"message\",\"callbackId\":\"" + id + "\",\"pluginId\":\"" + plugin
                        + "\",\"methodName\":\"" + method + "\",\"options\":" + options + "}");
        return id;
    }

    // Waits for the JavaScript that answers the call with this id, and answers it.
    public static String answer(MainActivity activity, String id) {
        WebView webView = webView(activity);
        await(() -> {
            // Only the most recently evaluated script is checked, so an answer followed by another
            // script before the check is not seen.
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            return js != null && js.contains("\"callbackId\":\"" + id + "\"");
        });
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    public static String call(MainActivity activity, String plugin, String method, String options) {
        return answer(activity, post(activity, plugin, method, options));
    }

    public static WebResourceRequest request(String url) {
        // A main-frame GET with a user gesture, no redirect and no headers; only the URL varies.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Idles the main looper until the condition holds, for at most ten seconds.
    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            // The condition is tested before the deadline, so a condition that holds just as time
            // runs out still succeeds.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // Sleeps 5 ms between polls so that work on other threads can progress.
            LockSupport.parkNanos(5000000);
        }
    }
}
