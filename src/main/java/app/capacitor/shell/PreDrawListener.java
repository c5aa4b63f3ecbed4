/*
 * Pre-draw listener with behavior chosen by mode. Mode 0 is built with a SplashHost and cancels
 * every draw of the content view. On a pass where the host is idle, it marks the host showing and
 * posts DispatchRunnable mode 0 after showDuration. The other modes are built with a LaunchSplash
 * and a view. They allow drawing only once the keep condition returns false, removing themselves
 * at that point, and mode 1 also starts the exit animation when an exit listener is set.
 */
package app.capacitor.shell;

import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

import launchsplash.LaunchSplash;
import launchsplash.LaunchSplashApi31;
import launchsplash.SplashViewProvider;

import support.DecorViewHelper;

public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final Object owner;
    public final Object target;
    public final int mode;

    public PreDrawListener(LaunchSplash launchSplash, View view, int mode) {
        this.mode = mode;
        this.target = launchSplash;
        this.owner = view;
    }

    /**
     * Always mode 0. DispatchTask mode 0 builds it this way.
     */
    public PreDrawListener(SplashHost owner, SplashRequest target) {
        this.mode = 0;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final boolean onPreDraw() {
        switch (this.mode) {
            case 0:
                SplashHost splashHost = (SplashHost) this.owner;
                // Returning false cancels the frame. While the host is showing or hiding nothing
                // new is posted, so one delayed task is posted per change from idle to showing.
                if (splashHost.showing || splashHost.hiding) {
                    return false;
                }
                // showing is set before posting so later pre-draw passes do not post a second
                // task.
                splashHost.showing = true;
                Handler handler = new Handler(splashHost.context.getMainLooper());
                SplashRequest splashRequest = (SplashRequest) this.target;
                // Example: a showDuration of 2000 runs the DispatchRunnable 2000 ms later on the
                // main looper.
                handler.postDelayed(new DispatchRunnable(0, this, splashRequest), splashRequest.showDuration.intValue());
                // Returns false even right after posting, so the content stays undrawn until the
                // listener is removed.
                return false;
            case 1:
                {
                    LaunchSplash launchSplash = (LaunchSplash) this.target;
                    boolean flag;
                    if (launchSplash.keepCondition.shouldKeep()) {
                        // Returning false while the keep condition holds cancels this frame and
                        // keeps the splash up.
                        flag = false;
                    } else {
                        ((View) this.owner).getViewTreeObserver().removeOnPreDrawListener(this);
                        DecorViewHelper decorViewHelper = launchSplash.splashViewProvider;
                        if (decorViewHelper != null) {
                            SplashAnimator splashAnimator = launchSplash.exitListener;
                            if (splashAnimator != null) {
                                // The exit listener is cleared before posting, so the fade can
                                // start only once.
                                launchSplash.exitListener = null;
                                ((SplashViewProvider) decorViewHelper.payload).getView().postOnAnimation(new DispatchRunnable(3, decorViewHelper, splashAnimator));
                            }
                        }
                        flag = true;
                    }
                    return flag;
                }
            default:
                {
                    boolean flag;
                    if (((LaunchSplashApi31) this.target).keepCondition.shouldKeep()) {
                        flag = false;
                    } else {
                        ((View) this.owner).getViewTreeObserver().removeOnPreDrawListener(this);
                        flag = true;
                    }
                    return flag;
                }
        }
    }
}
