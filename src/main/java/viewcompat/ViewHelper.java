package viewcompat;

import android.view.View;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;

/**
 * A static helper that cannot be instantiated.
 */
public final class ViewHelper {
    private ViewHelper() {
    }

    /**
     * Gives the content to the view; answers what it did not take, null when it took it all.
     */
    public static ContentInfoCompat performReceiveContent(View view, ContentInfoCompat content) {
        // Delegates to ViewCompat, which covers the API levels.
        return ViewCompat.performReceiveContent(view, content);
    }
}
