package insets;

import android.view.View;
import android.view.Window;

import decor.DecorViewHelper;

/**
 * Hides the system bars: path 1 through the window's WindowInsetsController (API 30 and later),
 * path 0 through system-UI flags on the decor view.
 */
public abstract class WindowInsetsHelper {
    protected final Window window;
    protected final DecorViewHelper decor;
    protected final int path;

    protected WindowInsetsHelper(Window window, DecorViewHelper decor, int path) {
        this.window = window;
        this.decor = decor;
        this.path = path;
    }

    /**
     * Hides the bars whose WindowInsets.Type bits are in types (519: all system bars).
     */
    public void hide(int types) {
        if (this.path == 1) {
            this.window.getInsetsController().hide(types);
            return;
        }
        // Type bits with no matching flag are ignored. With neither bit set, zero is added and
        // nothing changes.
        int flags = 0;
        if ((types & 1) != 0) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if ((types & 2) != 0) {
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        this.decor.addFlags(flags);
    }

    /**
     * Lets a swipe show the hidden bars for a while.
     */
    public void setSwipeBehavior() {
        if (this.path == 1) {
            app.capacitor.shell.WindowInsetsHelper.setSwipeTransientBars(this.window.getInsetsController());
            return;
        }
        // Sticky immersive: a swipe shows the bars for a while, then they hide again.
        this.decor.addFlags(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
