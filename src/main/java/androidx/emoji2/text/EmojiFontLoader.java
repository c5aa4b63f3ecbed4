package androidx.emoji2.text;

import android.content.Context;

/**
 * Loads the emoji font for its context (DispatchTask mode 1).
 */
public final class EmojiFontLoader {
    /**
     * The context the font is loaded for, held as given.
     */
    public final Context context;

    public EmojiFontLoader(Context context) {
        this.context = context;
    }
}
