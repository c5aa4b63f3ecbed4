/*
 * Runnable for the splash window's system bars and for dismissal, chosen by mode. Modes 0 and 2
 * let the activity window draw behind the system bars and hide bars through the splash view's
 * WindowInsetsController. Mode 0 hides only the status bars. Mode 2 uses hideAllBars and lets bars
 * reappear on swipe. Mode 1 dismisses the host's dialog and resets its state.
 */
package app.capacitor.shell;

import android.app.Dialog;
import android.view.WindowInsetsController;

import androidx.core.view.WindowCompat;

import androidx.appcompat.app.AppCompatActivity;

public final class SplashHideTask implements Runnable {
    public final AppCompatActivity activity;
    public final SplashHost owner;
    public final int mode;

    public SplashHideTask(SplashHost splashHost, AppCompatActivity hostActivity, int mode) {
        this.mode = mode;
        this.owner = splashHost;
        this.activity = hostActivity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                WindowCompat.setDecorFitsSystemWindows(this.activity.getWindow(), false);
                // View.getWindowInsetsController exists from API 30, and SplashShowTask posts
                // modes 0 and 2 only at that level.
                WindowInsetsHelper.hideStatusBars(this.owner.splashView.getWindowInsetsController());
                return;
            case 1:
                SplashHost splashHost = this.owner;
                Dialog dialog = splashHost.dialog;
                // When there is no dialog, or it is not showing, nothing changes, including the
                // flags.
                if (dialog != null && dialog.isShowing()) {
                    // dismiss() is skipped for a finishing or destroyed activity, but the dialog
                    // reference and the flags are still reset.
                    if (!this.activity.isFinishing() && !this.activity.isDestroyed()) {
                        splashHost.dialog.dismiss();
                    }
                    splashHost.dialog = null;
                    splashHost.hiding = false;
                    splashHost.showing = false;
                    return;
                }
                return;
            default:
                WindowCompat.setDecorFitsSystemWindows(this.activity.getWindow(), false);
                WindowInsetsController windowInsetsController = this.owner.splashView.getWindowInsetsController();
                WindowInsetsHelper.hideAllBars(windowInsetsController);
                WindowInsetsHelper.setSwipeTransientBars(windowInsetsController);
                return;
        }
    }
}
