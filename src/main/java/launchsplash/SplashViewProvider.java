package launchsplash;

import android.view.View;
import android.view.ViewGroup;

/**
 * The launch splash's view: getView() gives it, remove() takes it away.
 */
public final class SplashViewProvider {
    private final View view;

    public SplashViewProvider(View view) {
        this.view = view;
    }

    public View getView() {
        return this.view;
    }

    public void remove() {
        // A view already removed has no parent, so a second remove does nothing.
        ViewGroup parent = (ViewGroup) this.view.getParent();
        if (parent != null) {
            parent.removeView(this.view);
        }
    }
}
