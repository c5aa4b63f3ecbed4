package loading;

import android.graphics.Typeface;

/**
 * Told how loading the emoji font ended.
 */
public interface LoadCallback {
    /**
     * Called with the loaded typeface. onFailed receives the cause instead.
     */
    void onLoaded(Typeface typeface);

    void onFailed(Throwable throwable);
}
