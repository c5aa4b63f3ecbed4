/*
 * Hosts the Capacitor bridge: it registers the app's plugins before the bridge starts, then hides
 * the system bars, keeps the screen on and sets up the bridge WebView with the custom client that
 * keeps local-network pages inside it. Immersive mode is applied again on resume and whenever the
 * window regains focus, and each pass builds a new helper from the current API level.
 */
package com.fenbetro.gateway;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.capacitor.shell.SplashHost;

import com.getcapacitor.BridgeActivity;
import com.fenbetro.gateway.plugins.DeviceApiPlugin;
import com.fenbetro.gateway.plugins.GeoInjectorPlugin;
import com.fenbetro.gateway.plugins.MdnsResolverPlugin;
import com.fenbetro.gateway.plugins.NavigatorPlugin;

import controllers.ControllerV26;
import controllers.ControllerV35;
import controllers.DefaultController;

import decor.DecorViewHelper;

import insets.WindowInsetsHelper;

import androidx.core.view.WindowCompat;

public class MainActivity extends BridgeActivity {

    /**
     * Hides the bars in two ways: through a version-specific helper on the decor view and through
     * the legacy View flags. Either mechanism the running system honours then keeps the bars
     * hidden. Drawing behind the system bars is turned on first, so content fills the space they
     * leave.
     */
    private void enableImmersiveMode() {
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        Window window = getWindow();
        View view = getWindow().getDecorView();
        DecorViewHelper decorHelper = new DecorViewHelper(view);

        WindowInsetsHelper windowHelper;
        int sdkVersion = Build.VERSION.SDK_INT;

        // Only the API level picks the helper; for example API 33 takes the DefaultController
        // branch with argument 1, and API 28 the ControllerV26 branch with 0.
        if (sdkVersion >= 35) {
            // Android 15+
            windowHelper = new ControllerV35(window, decorHelper, 1);
        } else if (sdkVersion >= 30) { // Build.VERSION_CODES.R
            // Android 11+
            windowHelper = new DefaultController(window, decorHelper, 1);
        } else if (sdkVersion >= 26) {
            // Android 8.0+
            windowHelper = new ControllerV26(window, decorHelper, 0);
        } else {
            // Below API 26 this uses the same class as the 30 to 34 branch, but with the argument
            // 0, like the 26 to 29 branch.
            windowHelper = new DefaultController(window, decorHelper, 0);
        }

        windowHelper.hide(519);

        windowHelper.setSwipeBehavior();

        // Native WebView & Legacy support (SystemUiVisibility)
        View decorView = getWindow().getDecorView();
        // These flags are set on every API level after the helper has run; IMMERSIVE_STICKY lets a
        // swipe from the screen edge show the bars briefly before they hide again.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Register custom plugins before super.onCreate()
        registerPlugin(MdnsResolverPlugin.class);
        registerPlugin(GeoInjectorPlugin.class);
        registerPlugin(NavigatorPlugin.class);
        registerPlugin(DeviceApiPlugin.class);
        registerPlugin(SplashHost.class);

        super.onCreate(savedInstanceState);

        // Enable full immersion (Hide status bar and navigation)
        enableImmersiveMode();

        // Keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Block plain-HTTP content on secure pages in the WebView
        WebView webView = getBridge().getWebView();
        // Replacing the client drops the one the bridge installed, which is why
        // FenbetroWebViewClient extends BridgeWebViewClient and hands everything but local http(s)
        // and .local URLs back to it. When getWebView returns null, none of these settings are
        // applied.
        if (webView != null) {
            WebSettings settings = webView.getSettings();
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            settings.setDomStorageEnabled(true);
            settings.setJavaScriptEnabled(true);

            // Use our custom WebViewClient to allow local network navigation
            webView.setWebViewClient(new FenbetroWebViewClient(getBridge()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enable immersion if it was lost
        enableImmersiveMode();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only gaining focus matters; while a dialog or the notification shade holds focus nothing
        // is done, and the bars are hidden again once focus returns.
        if (hasFocus) {
            enableImmersiveMode();
        }
    }
}
