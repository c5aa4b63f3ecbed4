/*
 * Fetches the emoji font through FontsContractCompat on a background executor and reports the
 * typeface or the error to a ShutdownLoadCallback. The executor field must be set under lock
 * before load is called, since load reads it under the same lock.
 */
package androidx.emoji2.text;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

import java.util.concurrent.Executor;

/**
 * Fetches the emoji font from its font provider on the executor, which is set under the lock.
 */
public final class FontRequestLoader {
    public final Object lock = new Object();
    public Executor executor;
    private final Context context;
    private final FontRequest request;

    public FontRequestLoader(Context context, FontRequest request) {
        this.context = context;
        this.request = request;
    }

    public void load(ShutdownLoadCallback callback) {
        Executor executor;
        synchronized (this.lock) {
            executor = this.executor;
        }
        // A non-OK status and a null typeface are thrown here and caught below, so they reach
        // onFailed like any other error, including one thrown from onLoaded itself.
        executor.execute(() -> {
            try {
                FontsContractCompat.FontFamilyResult result = FontsContractCompat.fetchFonts(this.context, null, this.request);
                if (result.getStatusCode() != FontsContractCompat.FontFamilyResult.STATUS_OK) {
                    throw new RuntimeException("fetchFonts failed (" + result.getStatusCode() + ")");
                }
                Typeface typeface = FontsContractCompat.buildTypeface(this.context, null, result.getFonts());
                if (typeface == null) {
                    throw new RuntimeException("Failed to load the emoji font");
                }
                callback.onLoaded(typeface);
            } catch (Throwable t) {
                callback.onFailed(t);
            }
        });
    }
}
