/*
 * Runnable that either shows the window-manager splash or forwards a plugin call, chosen by mode.
 * Mode 0 adds the SplashHost's splash view to the window manager, applies immersive or fullscreen
 * system UI depending on API level, and fades the view in with the given SplashAnimationListener.
 * It then adds the progress view again on top and fades it in when the spinner is enabled. Mode 1
 * calls a plugin method on the Bridge, and other modes apply a SystemBars style from the call.
 */
package app.capacitor.shell;

import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import com.getcapacitor.Bridge;
import com.getcapacitor.Logger;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginHandle;
import com.getcapacitor.plugin.SystemBars;

import androidx.appcompat.app.AppCompatActivity;

public final class SplashShowTask implements Runnable {
    public final Object callArg;
    public final Object host;
    public final Object config;
    public final Object activity;
    public final int mode;

    public SplashShowTask(Object host, Object activity, Object config, Object callArg, int mode) {
        this.mode = mode;
        this.host = host;
        this.activity = activity;
        this.config = config;
        this.callArg = callArg;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                SplashHost splashHost = (SplashHost) this.host;
                AppCompatActivity hostActivity = (AppCompatActivity) this.activity;
                SplashRequest splashRequest = (SplashRequest) this.config;
                SplashAnimationListener splashAnimationListener = (SplashAnimationListener) this.callArg;
                SplashConfig splashConfig = splashHost.config;
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.gravity = Gravity.CENTER;
                // The splash window takes the activity window's current flags, so window behavior
                // set on the activity carries over to it.
                layoutParams.flags = hostActivity.getWindow().getAttributes().flags;
                layoutParams.format = PixelFormat.TRANSLUCENT;
                try {
                    splashHost.windowManager.addView(splashHost.splashView, layoutParams);
                } catch (IllegalArgumentException | IllegalStateException ignored) {
                    Logger.debug("Could not add splash view");
                    return;
                }
                // immersive is checked before fullScreen, so it takes precedence when both are
                // set.
                if (splashConfig.immersive) {
                    // From API 30 the work goes through the insets controller in a SplashHideTask
                    // on the UI thread. Older levels set the deprecated system UI visibility flags
                    // on the splash view.
                    if (Build.VERSION.SDK_INT >= 30) {
                        hostActivity.runOnUiThread(new SplashHideTask(splashHost, hostActivity, 2));
                    } else {
                        splashHost.splashView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN);
                    }
                } else if (splashConfig.fullScreen) {
                    if (Build.VERSION.SDK_INT >= 30) {
                        hostActivity.runOnUiThread(new SplashHideTask(splashHost, hostActivity, 0));
                    } else {
                        splashHost.splashView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                    }
                }
                View splashView = splashHost.splashView;
                // Alpha starts at 0 so the fade begins from invisible. Example: a fadeInDuration
                // of 200 gives a 200 ms fade, after which the listener marks the host showing.
                splashView.setAlpha(0.0f);
                splashView.animate().alpha(1.0f).setInterpolator(new LinearInterpolator()).setDuration(splashRequest.fadeInDuration.intValue()).setListener(splashAnimationListener).start();
                splashHost.splashView.setVisibility(View.VISIBLE);
                if (splashHost.progressView != null) {
                    splashHost.progressView.setVisibility(View.INVISIBLE);
                    // A progress view still attached from an earlier show is removed first,
                    // because WindowManager.addView fails for a view that is already added.
                    if (splashHost.progressView.getParent() != null) {
                        splashHost.windowManager.removeView(splashHost.progressView);
                    }
                    // The same params object is reused, now sized to its content and still
                    // centered. Because it is added after the splash, the progress view sits above
                    // it.
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    splashHost.windowManager.addView(splashHost.progressView, layoutParams);
                    // Without showSpinner the progress view is added but stays INVISIBLE.
                    if (splashConfig.showSpinner) {
                        splashHost.progressView.setAlpha(0.0f);
                        splashHost.progressView.animate().alpha(1.0f).setInterpolator(new LinearInterpolator()).setDuration(splashRequest.fadeInDuration.intValue()).start();
                        splashHost.progressView.setVisibility(View.VISIBLE);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                ((Bridge) this.host).callPluginMethod(((PluginHandle) this.activity).getId(), (String) this.config, (PluginCall) this.callArg);
                return;
            default:
                ((SystemBars) this.host).setStyle((PluginCall) this.callArg);
                return;
        }
    }
}
