/*
 * Capacitor plugin that takes a URL from JavaScript, rejects it if missing, and posts a BridgeTask
 * of type 1 to the Activity's UI thread. That task calls loadUrlFromTask, which hides a view whose
 * resource id is named "splash" if one is found, then loads the URL into the bridge WebView and
 * settles the call.
 */
package com.fenbetro.gateway.plugins;

import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Helper plugin that loads URLs into the Capacitor WebView.
 * Runs the WebView load on the Activity UI thread.
 */
@CapacitorPlugin(name = "Navigator")
public class NavigatorPlugin extends Plugin {

    private static final String TAG = "Navigator";

    /**
     * Static entry for BridgeTask; it must run on the UI thread, since WebView calls are made
     * there.
     */
    public static void loadUrlFromTask(NavigatorPlugin plugin, String url, PluginCall call) {
        plugin.loadUrlOnUi(url, call);
    }

    private void loadUrlOnUi(String url, PluginCall call) {
        // Hide the splash screen before loading the page
        try {
            View splash = getActivity().findViewById(
                    getActivity().getResources().getIdentifier("splash", "id", getActivity().getPackageName()));
            if (splash != null) {
                splash.setVisibility(View.GONE);
                Log.i(TAG, "Hid splash screen");
            }
        } catch (Exception e) {
            Log.w(TAG, "Could not hide splash: " + e.getMessage());
        }
        WebView webView = getBridge().getWebView();
        if (webView != null) {
            webView.loadUrl(url);
            // Resolves as soon as the load is started, not when the page finishes loading.
            call.resolve();
        } else {
            call.reject("WebView not available");
        }
    }

    @PluginMethod
    public void loadUrl(PluginCall call) {
        String url = call.getString("url");
        // A null or empty url is rejected at once, before any thread switch.
        if (url == null || url.isEmpty()) {
            call.reject("URL is required");
            return;
        }
        Log.i(TAG, "Loading URL in WebView: " + url);
        // Load on the Activity UI thread
        getActivity().runOnUiThread(new BridgeTask(this, url, call, 1));
    }
}
