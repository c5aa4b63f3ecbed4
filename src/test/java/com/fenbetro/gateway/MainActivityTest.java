/*
 * Launches MainActivity and checks what startup leaves behind: every listed plugin registered, the
 * screen kept on, system bars hidden but revealed by swipe, and the WebView's settings, client and
 * first loaded URL.
 */
package com.fenbetro.gateway;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Plugin ids as the bridge registers them; getPlugin must find each one.
     */
    private static final String[] PLUGINS = {"MdnsResolver", "GeoInjector", "Navigator", "DeviceApi", "SplashScreen"};

    @Test
    public void launchStartsTheBridgeWithItsPluginsAndFullScreenWebView() throws Exception {
        // The window gains focus after the first frame, as on a device.
        MainActivity activity = AppHarness.launch().windowFocusChanged(true).get();

        for (String plugin : PLUGINS) {
            assertNotNull(plugin, activity.getBridge().getPlugin(plugin));
        }
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        WindowInsetsController insets = activity.getWindow().getInsetsController();
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, insets.getSystemBarsBehavior());
        // Zero means no system bar is requested visible, so both are hidden.
        assertEquals(0, insets.getRequestedVisibleTypes() & WindowInsets.Type.systemBars());

        WebView webView = AppHarness.webView(activity);
        WebSettings settings = webView.getSettings();
        // Mixed content is refused, while DOM storage and JavaScript are on.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(shadowOf(webView).getWebViewClient() instanceof FenbetroWebViewClient);
        assertEquals("https://localhost", shadowOf(webView).getLastLoadedUrl());
        // Prints a summary to the test output; nothing is asserted here.
        System.out.println("MainActivity loaded " + shadowOf(webView).getLastLoadedUrl() + " with plugins "
                + String.join(", ", PLUGINS));
    }
}
