package launchsplash;

import android.app.Activity;
import android.view.View;

import app.capacitor.shell.PreDrawListener;
import app.capacitor.shell.SplashAnimator;

import support.DecorViewHelper;

/**
 * The launch splash from API 31: the platform shows it, and hands its view to the exit listener.
 */
public class LaunchSplashApi31 extends LaunchSplash {

    public LaunchSplashApi31(Activity activity) {
        super(activity);
    }

    @Override
    public void install() {
        // The platform reads the launch theme and shows its splash itself.
    }

    @Override
    public void setKeepCondition(KeepCondition condition) {
        this.keepCondition = condition;
        View content = this.activity.findViewById(android.R.id.content);
        // The same hold on the content's drawing as below API 31, with listener mode 2 for the
        // platform's splash.
        content.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(this, content, 2));
    }

    @Override
    public void setExitListener(SplashAnimator listener) {
        this.exitListener = listener;
        // getSplashScreen exists only from API 31. The listener receives the platform's splash
        // view when the platform ends its splash, and nothing is added to the window here.
        this.activity.getSplashScreen().setOnExitAnimationListener(
                view -> listener.animateHide(new DecorViewHelper(new SplashViewProvider(view))));
    }
}
