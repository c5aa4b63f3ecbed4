/*
 * Replaces WebView.evaluateJavascript under Robolectric so that each evaluated script, from any
 * WebView, is appended to one static list before the normal shadow behavior runs.
 */
package com.fenbetro.gateway;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Keeps every script a WebView evaluates, in order.
 */
@Implements(WebView.class)
public class ShadowRecordingWebView extends ShadowWebView {
    /**
     * Static and shared across WebViews and tests, so callers clear it. The copy-on-write list
     * lets tests iterate it while scripts are being added.
     */
    public static final List<String> SCRIPTS = new CopyOnWriteArrayList<>();

    @Override
    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        SCRIPTS.add(script);
        super.evaluateJavascript(script, callback);
    }
}
