package androidx.emoji2.text;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

import java.util.concurrent.Executor;

/**
 * Fetches the emoji font from its font provider on the executor f, which is set under the lock d.
 */
public final class v_2 {
    public final Object d = new Object();
    public Executor f;
    private final Context context;
    private final FontRequest request;

    public v_2(Context context, FontRequest request) {
        this.context = context;
        this.request = request;
    }

    public void a(m_2 callback) {
        Executor executor;
        synchronized (this.d) {
            executor = this.f;
        }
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
