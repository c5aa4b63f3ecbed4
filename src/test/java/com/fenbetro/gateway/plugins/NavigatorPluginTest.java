package com.fenbetro.gateway.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fenbetro.gateway.AppHarness;
import com.fenbetro.gateway.MainActivity;
import com.fenbetro.gateway.ShadowRecordingWebView;
import com.fenbetro.gateway.ShadowServiceWorkerController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowServiceWorkerController.class, ShadowRecordingWebView.class})
public class NavigatorPluginTest {

    @Test
    public void loadUrlOpensTheUrlInTheWebViewAndNeedsOne() {
        MainActivity activity = AppHarness.launch().get();
        String answer = AppHarness.call(activity, "Navigator", "loadUrl", "{\"url\":\"http://gateway.local/\"}");
        assertTrue(answer, answer.contains("\"success\":true"));
        assertEquals("http://gateway.local/", shadowOf(AppHarness.webView(activity)).getLastLoadedUrl());

        for (String options : new String[] {"{}", "{\"url\":\"\"}"}) {
            answer = AppHarness.call(activity, "Navigator", "loadUrl", options);
            assertTrue(answer, answer.contains("URL is required"));
        }
    }
}
