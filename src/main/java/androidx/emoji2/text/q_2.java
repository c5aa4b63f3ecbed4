package androidx.emoji2.text;

import android.view.View;
import android.view.ViewGroup;

/**
 * The launch splash's view: A() gives it, D() removes it.
 */
public final class q_2 {
    private final View view;

    public q_2(View view) {
        this.view = view;
    }

    public View A() {
        return this.view;
    }

    public void D() {
        ViewGroup parent = (ViewGroup) this.view.getParent();
        if (parent != null) {
            parent.removeView(this.view);
        }
    }
}
