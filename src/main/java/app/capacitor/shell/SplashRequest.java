package app.capacitor.shell;

import com.getcapacitor.PluginCall;

/**
 * The settings of one splash: from the launch settings or from a call's options.
 */
public final class SplashRequest {
    public final Integer showDuration;
    public final Integer fadeInDuration;
    public final Integer fadeOutDuration;
    public final boolean autoHide;
    /** What hiding this splash uses: its own fade-out. */
    public final SplashRequest hideOptions = this;

    public SplashRequest(Integer showDuration, Integer fadeInDuration, Integer fadeOutDuration, boolean autoHide) {
        this.showDuration = showDuration;
        this.fadeInDuration = fadeInDuration;
        this.fadeOutDuration = fadeOutDuration;
        this.autoHide = autoHide;
    }

    public static SplashRequest forLaunch(SplashConfig config) {
        // The launch splash has no fade-in (0). Its show time, fade-out and auto-hide come from
        // the config.
        return new SplashRequest(config.launchShowDuration, 0, config.launchFadeOutDuration, config.launchAutoHide);
    }

    public static SplashRequest forCall(PluginCall call) {
        // Options missing from the call default to 3000 ms shown, 200 ms fade-in, 200 ms fade-out,
        // and auto-hide on.
        return new SplashRequest(call.getInt("showDuration", 3000), call.getInt("fadeInDuration", 200),
                call.getInt("fadeOutDuration", 200), call.getBoolean("autoHide", true));
    }
}
