/*
 * Runs the SplashScreen plugin: load shows the launch splash from SplashConfig, and the show and
 * hide plugin methods run their work on the UI thread through task objects that share this
 * instance's fields. splashView and progressView are made once and reused by later shows, and
 * dialog is set while a layout-based splash is up. showing and hiding track the state of the
 * window splash for those tasks and for hide.
 */
package app.capacitor.shell;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import support.DecorViewHelper;

/**
 * The splash screen: the launch splash, and SplashScreen.show and hide for the page. With a
 * layoutName the splash shows in a dialog, otherwise as a view added to the window.
 */
@CapacitorPlugin(name = "SplashScreen")
public class SplashHost extends Plugin {
    public Context context;
    public SplashConfig config;
    public WindowManager windowManager;
    public View splashView;
    public View progressView;
    public View contentView;
    public PreDrawListener preDrawListener;
    public Dialog dialog;
    public boolean showing;
    public boolean hiding;

    @Override
    public void load() {
        this.context = getContext();
        this.config = new SplashConfig(getConfig());
        this.windowManager = getActivity().getWindowManager();
        // The launch splash runs at once as a DispatchTask in mode 0 with the launch request; with
        // launchShowDuration 0, nothing is shown.
        if (this.config.launchShowDuration.intValue() > 0) {
            new DispatchTask(this, getActivity(), SplashRequest.forLaunch(this.config), 0).run();
        }
    }

    @PluginMethod
    public void show(PluginCall call) {
        AppCompatActivity activity = getActivity();
        SplashRequest request = SplashRequest.forCall(call);
        DecorViewHelper callback = new DecorViewHelper(call);
        // A configured layout name sends the whole show to a dialog, so none of the views below
        // are made.
        if (this.config.layoutName != null) {
            activity.runOnUiThread(new DialogShowTask(this, activity, request, true, callback));
            return;
        }
        // The views are built only on the first show, and the spinner exists only if showSpinner
        // held at that time, because later shows reuse what is stored here.
        if (this.splashView == null) {
            ImageView image = new ImageView(this.context);
            image.setImageDrawable(getSplashDrawable());
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            this.splashView = image;
            if (this.config.showSpinner) {
                this.progressView = new ProgressBar(this.context);
            }
        }
        activity.runOnUiThread(new SplashShowTask(this, activity, request,
                new SplashAnimationListener(this, request, true, callback), 0));
    }

    @PluginMethod
    public void hide(PluginCall call) {
        SplashRequest request = SplashRequest.forCall(call);
        getActivity().runOnUiThread(() -> {
            hide(request, true);
            // The call is answered right after the fade starts, not once the splash is gone.
            call.resolve();
        });
    }

    /**
     * Takes the splash away, fading it out over the request's fade-out when animate is set.
     */
    public void hide(SplashRequest request, boolean animate) {
        // A dialog splash is handled before the window splash.
        if (this.dialog != null) {
            hideDialog(getActivity(), animate);
            return;
        }
        // There is nothing to fade when the view was never made or is already off the window.
        if (this.splashView == null || this.splashView.getParent() == null) {
            return;
        }
        this.hiding = true;
        // Example: a fadeOutDuration of 200 with animate set fades over 200 ms. Without animate
        // the duration is 0, and the end listener still removes the views and clears both flags.
        this.splashView.animate().alpha(0.0f).setInterpolator(new LinearInterpolator())
                .setDuration(animate ? request.fadeOutDuration.intValue() : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        windowManager.removeView(splashView);
                        if (progressView != null && progressView.getParent() != null) {
                            windowManager.removeView(progressView);
                        }
                        hiding = false;
                        showing = false;
                    }
                }).start();
    }

    /**
     * Dismisses the splash dialog; a dialog has no fade.
     */
    public void hideDialog(AppCompatActivity activity, boolean animate) {
        // animate is not used here: the hide task, in mode 1, runs on the UI thread.
        activity.runOnUiThread(new SplashHideTask(this, activity, 1));
    }

    /**
     * The configured splash drawable, or null when the app has none by that name.
     */
    public Drawable getSplashDrawable() {
        int id = this.context.getResources().getIdentifier(this.config.resourceName, "drawable", this.context.getPackageName());
        // getIdentifier answers 0 when the package has no drawable of that name, which leaves the
        // image view empty.
        return id == 0 ? null : ContextCompat.getDrawable(this.context, id);
    }
}
