package decor;

import android.view.View;

/**
 * The decor view whose system-UI flags hide the bars before API 30.
 */
public final class DecorViewHelper {
    public final View view;

    public DecorViewHelper(View view) {
        this.view = view;
    }

    public void addFlags(int flags) {
        // ORs the new flags into the current ones. Flags already set stay, and nothing here clears
        // any.
        this.view.setSystemUiVisibility(this.view.getSystemUiVisibility() | flags);
    }
}
