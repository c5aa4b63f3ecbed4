/*
 * Wraps a LoadCallback so that the thread pool that ran the font load is shut down once the load
 * ends, whichever way it ends.
 */
package androidx.emoji2.text;

import android.graphics.Typeface;

import java.util.concurrent.ThreadPoolExecutor;

import loading.LoadCallback;

/**
 * Hands the load's end on to the callback, then shuts the loading executor down.
 */
public final class ShutdownLoadCallback implements LoadCallback {
    private final LoadCallback callback;
    private final ThreadPoolExecutor executor;

    public ShutdownLoadCallback(LoadCallback callback, ThreadPoolExecutor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    @Override
    public void onLoaded(Typeface typeface) {
        try {
            this.callback.onLoaded(typeface);
        } finally {
            // This sits in finally, so the pool shuts down even when the wrapped callback throws;
            // shutdown still lets queued work finish.
            this.executor.shutdown();
        }
    }

    @Override
    public void onFailed(Throwable throwable) {
        try {
            this.callback.onFailed(throwable);
        } finally {
            this.executor.shutdown();
        }
    }
}
