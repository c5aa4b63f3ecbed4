package d;

import android.content.Intent;

import androidx.fragment.app.e0_2;

import x0.i_2;

public abstract class a_2 {
    public abstract Intent a(e0_2 context, Object input);

    /**
     * Returns null unless a subclass overrides it.
     */
    public i_2 b(e0_2 context, Object input) {
        return null;
    }

    public abstract Object c(Intent intent, int resultCode);
}
