package widget;

import android.graphics.Typeface;

/**
 * Receives a loaded typeface.
 */
public interface TypefaceCallback {
    /**
     * Called once the typeface has loaded.
     */
    void onTypeface(Typeface typeface);
}
