package androidx.activity;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.compat.back.WindowBackHelper;

/**
 * Once the activity is created, gives the back dispatcher the activity's OnBackInvokedDispatcher
 * (DispatchRunnable mode 1 adds it; mode 0 is the only one).
 */
public final class BackInvokerObserver implements LifecycleEventObserver {
    public final int mode;
    public final OnBackPressedDispatcher dispatcher;
    public final Activity activity;

    public BackInvokerObserver(int mode, OnBackPressedDispatcher dispatcher, Activity activity) {
        this.mode = mode;
        this.dispatcher = dispatcher;
        this.activity = activity;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Only ON_CREATE hands the activity's dispatcher over. Every other event is ignored, so
        // each ON_CREATE this observer receives hands it over again.
        if (event == Lifecycle.Event.ON_CREATE) {
            this.dispatcher.setOnBackInvokedDispatcher(WindowBackHelper.getBackDispatcher(this.activity));
        }
    }
}
