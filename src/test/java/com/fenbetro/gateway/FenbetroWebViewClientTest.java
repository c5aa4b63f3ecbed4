/*
 * Checks FenbetroWebViewClient against a launched activity's bridge: which page loads get injected
 * scripts, which URLs stay inside the WebView, and what the local server answers for the start
 * page. Injected scripts are read from ShadowRecordingWebView.SCRIPTS, which is cleared first.
 */
package com.fenbetro.gateway;

import static org.junit.Assert.*;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FenbetroWebViewClientTest {

    @Test
    public void bridgeScriptsAreInjectedIntoExternalPagesOnly() {
        MainActivity activity = AppHarness.launch().get();
        var page = new WebView(activity);
        var client = new FenbetroWebViewClient(activity.getBridge());
        List<String> evaluated = ShadowRecordingWebView.SCRIPTS;
        evaluated.clear();

        client.onPageStarted(page, "https://localhost/", null);
        client.onPageStarted(page, "capacitor://localhost/", null);
        assertEquals(0, evaluated.size());
        // A page on a private address gets two scripts in this order: a geolocation override, then
        // the device proxy.
        client.onPageStarted(page, "http://192.168.1.20/", null);
        assertEquals(2, evaluated.size());
        assertTrue(evaluated.get(0).contains("navigator, 'geolocation'"));
        assertTrue(evaluated.get(1).contains("window.fenbetroDevice = new Proxy"));
    }

    @Test
    public void localNetworkUrlsStayInTheWebViewInBothForms() {
        MainActivity activity = AppHarness.launch().get();
        var client = new FenbetroWebViewClient(activity.getBridge());
        WebView webView = AppHarness.webView(activity);
        // Covers 10.x, 192.168.x, both ends of 172.16–172.31, localhost with a port, the loopback
        // address and a .local host name.
        String[] local = {"http://10.0.0.5/", "https://192.168.1.20/ui", "http://172.16.0.1/", "http://172.31.9.9/",
            "http://localhost:8080/", "http://127.0.0.1/", "http://gateway.local/"};
        for (String url : local) {
            // Each URL is tried through both shouldOverrideUrlLoading overloads, the request one
            // and the string one; false keeps the load in the WebView.
            assertFalse(url, client.shouldOverrideUrlLoading(webView, AppHarness.request(url)));
            assertFalse(url, client.shouldOverrideUrlLoading(webView, url));
        }
        // Anything else goes to Capacitor, which opens an outside URL in another app.
        for (String url : new String[] {"https://example.com/", "ftp://192.168.1.20/", "http://8.8.8.8/", "http://172.32.0.1/", "http://10.example.com/"}) {
            // These cases sit just outside the rules: a public address, a non-HTTP scheme on a
            // private host, 172.32 just above the range, and a domain name that only starts with
            // "10.".
            assertTrue(url, client.shouldOverrideUrlLoading(webView, AppHarness.request(url)));
        }
    }

    @Test
    public void startPageIsServedWithTheCapacitorBridge() throws Exception {
        MainActivity activity = AppHarness.launch().get();
        // Asks the bridge's local server directly for the start page, as the WebView would.
        WebResourceResponse response = activity.getBridge().getLocalServer().shouldInterceptRequest(AppHarness.request("https://localhost/"));
        var body = new ByteArrayOutputStream();
        response.getData().transferTo(body);
        String html = body.toString(StandardCharsets.UTF_8);

        assertEquals("text/html", response.getMimeType());
        assertTrue(html.contains("nativePromise('MdnsResolver', 'resolve'"));
        assertTrue(html.contains("window.Capacitor"));
    }
}
