/*
 * Static bridges to newer platform APIs. They read a parcelable ActivityResult from a Bundle,
 * fetch an activity's OnBackInvokedDispatcher, read accessibility node fields, and register or
 * unregister back-invoked callbacks. Dispatcher and callback arrive as Object and are cast here,
 * after Checks has validated the arguments.
 */
package app.compat.back;

import android.app.Activity;
import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import checks.Checks;

import androidx.activity.result.ActivityResult;

public abstract class WindowBackHelper {
    /**
     * Uses the typed getParcelable overload, which exists only from API level 33. The value is
     * always read as ActivityResult, whatever the key.
     */
    public static Object getParcelableCompat(String key, Bundle bundle) {
        return bundle.getParcelable(key, ActivityResult.class);
    }

    public static OnBackInvokedDispatcher getBackDispatcher(Activity activity) {
        // checkParameter runs on the argument and checkValue on the result, labelled with the
        // call, before the dispatcher is returned.
        Checks.checkParameter("activity", activity);
        OnBackInvokedDispatcher onBackInvokedDispatcher = activity.getOnBackInvokedDispatcher();
        Checks.checkValue("getOnBackInvokedDispatcher(...)", onBackInvokedDispatcher);
        return onBackInvokedDispatcher;
    }

    /**
     * Both node readers call methods that exist only from API level 33.
     */
    public static String getNodeUniqueId(AccessibilityNodeInfo accessibilityNodeInfo) {
        return accessibilityNodeInfo.getUniqueId();
    }

    public static boolean isNodeTextSelectable(AccessibilityNodeInfo accessibilityNodeInfo) {
        return accessibilityNodeInfo.isTextSelectable();
    }

    public static void unregisterBackCallback(Object dispatcher, Object callback) {
        Checks.checkParameter("dispatcher", dispatcher);
        Checks.checkParameter("callback", callback);
        ((OnBackInvokedDispatcher) dispatcher)
                .unregisterOnBackInvokedCallback((OnBackInvokedCallback) callback);
    }

    public static void registerBackCallback(Object dispatcher, Object callback) {
        Checks.checkParameter("dispatcher", dispatcher);
        Checks.checkParameter("callback", callback);
        ((OnBackInvokedDispatcher) dispatcher)
                .registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, (OnBackInvokedCallback) callback);
    }
}
