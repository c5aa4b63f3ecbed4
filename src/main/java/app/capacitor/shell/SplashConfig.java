/*
 * Reads the splash settings once from the plugin configuration, with a default for each key that
 * is missing.
 */
package app.capacitor.shell;

import com.getcapacitor.PluginConfig;

/**
 * The splash settings, from plugins.SplashScreen in capacitor.config.json.
 */
public final class SplashConfig {
    public final String resourceName;
    public final String layoutName;
    public final boolean fullScreen;
    public final boolean immersive;
    public final boolean showSpinner;
    public final Integer launchShowDuration;
    public final boolean launchAutoHide;
    public final Integer launchFadeOutDuration;

    public SplashConfig(PluginConfig config) {
        // Without a SplashScreen block, the splash uses the drawable named "splash", with no
        // layout and no spinner, and a launch splash that shows for 500 ms and then fades out over
        // 200 ms.
        this.resourceName = config.getString("androidSplashResourceName", "splash");
        this.layoutName = config.getString("layoutName", null);
        this.fullScreen = config.getBoolean("splashFullScreen", false);
        this.immersive = config.getBoolean("splashImmersive", false);
        this.showSpinner = config.getBoolean("showSpinner", false);
        // A value of 0 or below makes SplashHost.load skip the launch splash.
        this.launchShowDuration = config.getInt("launchShowDuration", 500);
        this.launchAutoHide = config.getBoolean("launchAutoHide", true);
        this.launchFadeOutDuration = config.getInt("launchFadeOutDuration", 200);
    }
}
