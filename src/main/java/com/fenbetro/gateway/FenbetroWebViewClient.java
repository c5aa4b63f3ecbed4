package com.fenbetro.gateway;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeWebViewClient;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Custom WebViewClient that allows navigation to local network addresses
 * inside the WebView instead of passing them to Capacitor's default handling.
 *
 * Also injects the geolocation and device bridge scripts into loaded pages.
 */
public class FenbetroWebViewClient extends BridgeWebViewClient {

    private static final String TAG = "FenbetroWebViewClient";
    private String geoBridgeScript;
    private String deviceBridgeScript;


    public FenbetroWebViewClient(Bridge bridge) {
        super(bridge);
        // Load the bridge scripts from assets
        geoBridgeScript = loadAsset(bridge,"public/geolocation-bridge.js");
        deviceBridgeScript = loadAsset(bridge,"public/device-bridge.js");
    }

    /**
     * Reads the asset as text, ending every line with '\n', including the last. Any failure is
     * logged and returns "", which onPageStarted treats as "inject nothing".
     */
    private String loadAsset(Bridge bridge, String filename) {
        try {
            InputStream is = bridge.getActivity().getAssets().open(filename);

            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            reader.close();
            return sb.toString();
        } catch (Exception e) {
            Log.e(TAG, "Failed to load " + filename, e);
            return "";
        }
    }

    /**
     * Check if a hostname is a local network address.
     */
    private boolean isLocalIp(String host) {
        // The private ranges hold IPv4 literals only, so a name such as 10.example.com is not local.
        boolean ipv4 = host.matches("\\d{1,3}(\\.\\d{1,3}){3}");
        return ipv4 && (host.startsWith("10.")
                || host.startsWith("192.168.")
                || host.startsWith("172.16.")
                || host.startsWith("172.17.")
                || host.startsWith("172.18.")
                || host.startsWith("172.19.")
                || host.matches("172\\.(2\\d|3[01])\\..*"))
                || host.equals("localhost")
                || host.equals("127.0.0.1");
    }

    /**
     * An http(s) URL to a local network address or a .local name; both override forms use it.
     */
    private boolean isLocalUrl(Uri uri) {
        String scheme = uri.getScheme();
        String host = uri.getHost();
        // Only http and https qualify, so a local host under any other scheme takes the default
        // path. A URL without a host is never local.
        return ("http".equals(scheme) || "https".equals(scheme)) && host != null
                && (isLocalIp(host) || host.endsWith(".local"));
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Log.i(TAG, "onPageStarted: " + url);

        // Inject the bridge scripts into external pages
        if (url != null && !url.startsWith("capacitor://") && !url.startsWith("https://localhost")) {
            // Each script is checked and injected on its own, so a failed load of one does not
            // block the other.
            if (geoBridgeScript != null && !geoBridgeScript.isEmpty()) {
                view.evaluateJavascript(geoBridgeScript, null);
                Log.i(TAG, "Injected geolocation bridge into: " + url);
            }
            if (deviceBridgeScript != null && !deviceBridgeScript.isEmpty()) {
                view.evaluateJavascript(deviceBridgeScript, null);
                Log.i(TAG, "Injected device bridge into: " + url);
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Log.i(TAG, "onPageFinished: " + url);

    }

   @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();

        Log.i(TAG, "shouldOverrideUrlLoading: " + uri.toString());

        // Allow local IP navigation inside the WebView
        if (isLocalUrl(uri)) {
            Log.i(TAG, "Allowing in-WebView navigation to: " + uri);
            return false; // Return false = don't override, load in WebView
        }

        // All other URLs: use Capacitor's default behavior
        return super.shouldOverrideUrlLoading(view, request);
    }

    // Keep the legacy override for API < 24 compatibility
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.i(TAG, "shouldOverrideUrlLoading (legacy): " + url);

        // The legacy form receives a raw string, so null is rejected before parsing. After that it
        // uses the same rule as the request-based form.
        if (url != null && isLocalUrl(Uri.parse(url))) {
            Log.i(TAG, "Allowing in-WebView navigation (legacy): " + url);
            return false;
        }

        return super.shouldOverrideUrlLoading(view, url);
    }
}
