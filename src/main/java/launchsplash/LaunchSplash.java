package launchsplash;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import app.capacitor.shell.PreDrawListener;
import app.capacitor.shell.SplashAnimator;

import support.DecorViewHelper;

/**
 * The launch splash below API 31: the launch theme's window background, shown over the content
 * while the keep condition holds, then handed to the exit listener.
 */
public class LaunchSplash {
    public final Activity activity;
    public KeepCondition keepCondition;
    public DecorViewHelper splashViewProvider;
    public SplashAnimator exitListener;
    private Drawable background;

    public LaunchSplash(Activity activity) {
        this.activity = activity;
    }

    /**
     * Reads the splash from the launch theme the manifest gives the activity.
     */
    public void install() {
        // Reads the theme the manifest gives the activity, not the theme the activity is using
        // now.
        try {
            int theme = this.activity.getPackageManager()
                    .getActivityInfo(this.activity.getComponentName(), 0).getThemeResource();
            TypedArray attributes = this.activity.obtainStyledAttributes(theme, new int[] {android.R.attr.windowBackground});
            // The attributes are recycled right after the read, and the drawable stays usable
            // afterwards.
            this.background = attributes.getDrawable(0);
            attributes.recycle();
        } catch (PackageManager.NameNotFoundException e) {
            // Without the activity info there is no background, and the splash view draws nothing.
            this.background = null;
        }
    }

    /**
     * Holds back drawing of the content while the condition holds.
     */
    public void setKeepCondition(KeepCondition condition) {
        this.keepCondition = condition;
        // The listener sits on the content view, so it is the content's drawing that is held back.
        View content = this.activity.findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(this, content, 1));
    }

    /**
     * Shows the splash view over the content; the listener takes it away once the keep condition
     * ends.
     */
    public void setExitListener(SplashAnimator listener) {
        this.exitListener = listener;
        View view = new View(this.activity);
        // install must run first, or the view gets no background. The view is added to the decor
        // view at full size, so it covers the content.
        view.setBackground(this.background);
        ((ViewGroup) this.activity.getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The view's provider is carried as the helper's payload, where the exit side takes it
        // from.
        this.splashViewProvider = new DecorViewHelper(new SplashViewProvider(view));
    }
}
