/*
 * Checks that the Navigator plugin's loadUrl opens the given URL in the app's WebView and answers
 * with success.
 */
package com.fenbetro.gateway.plugins;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.fenbetro.gateway.AppHarness;
import com.fenbetro.gateway.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigatorPluginTest {

    @Test
    public void loadUrlOpensTheUrlInTheWebViewAndNeedsOne() {
        MainActivity activity = AppHarness.launch().get();
        String answer = AppHarness.call(activity, "Navigator", "loadUrl", "{\"url\":\"http://gateway.local/\"}");
        assertTrue(answer, answer.contains("\"success\":true"));
        // The shadow WebView records the last loaded URL, which shows the call reached the
        // WebView.
        assertEquals("http://gateway.local/", shadowOf(AppHarness.webView(activity)).getLastLoadedUrl());

        // A missing url and an empty one must both be refused with the same message.
        for (String options : new String[] {"{}", "{\"url\":\"\"}"}) {
            answer = AppHarness.call(activity, "Navigator", "loadUrl", options);
            assertTrue(answer, answer.contains("URL is required"));
        }
    }
}
