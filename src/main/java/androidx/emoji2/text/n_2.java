package androidx.emoji2.text;

import android.content.Context;

/**
 * Loads the emoji font for the context a (DispatchTask mode 1).
 */
public final class n_2 {
    public final Context a;

    public n_2(Context context) {
        this.a = context;
    }
}
