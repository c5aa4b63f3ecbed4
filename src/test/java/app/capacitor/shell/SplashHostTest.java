/*
 * Robolectric tests of the SplashScreen plugin in a launched app, covering the launch splash, show
 * and hide with a window view, and show and hide with a dialog. Each test drives the main looper
 * by hand with advance, so fades and durations pass in fixed steps. configure swaps new settings
 * into the live plugin.
 */
package app.capacitor.shell;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import com.fenbetro.gateway.AppHarness;
import com.fenbetro.gateway.MainActivity;

import java.time.Duration;

import launchsplash.LaunchSplash;
import launchsplash.SplashViewProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashHostTest {
    private MainActivity activity;
    private SplashHost host;

    @Before
    public void setUp() {
        activity = AppHarness.launch().get();
        // This is the plugin instance the bridge loaded, so its fields can be read directly.
        host = (SplashHost) activity.getBridge().getPlugin("SplashScreen").getInstance();
    }

    private static void advance(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // Reads the splash settings again, with this one changed.
    private void configure(String key, Object value) throws Exception {
        var settings = activity.getBridge().getConfig().getPluginConfiguration("SplashScreen");
        settings.getConfigJSON().put(key, value);
        // A new SplashConfig is built from the changed JSON, because SplashConfig reads its values
        // only in its constructor.
        host.config = new SplashConfig(settings);
    }

    @Test
    public void launchSplashHoldsTheContentForItsDurationThenFadesOut() {
        View content = activity.findViewById(android.R.id.content);
        assertTrue(host.showing);
        // dispatchOnPreDraw returns true while a listener cancels the draw, which here means the
        // launch splash is holding back the content.
        assertTrue(content.getViewTreeObserver().dispatchOnPreDraw());
        // 1000 ms covers the default 500 ms show and the 200 ms fade-out.
        advance(1000);
        assertFalse(host.showing);
        assertNull(host.preDrawListener);
        assertFalse(content.getViewTreeObserver().dispatchOnPreDraw());

        // The platform hands its splash view to the exit listener from API 31; below, the app's own
        // launch splash does, once the keep condition ends.
        var launchSplash = new LaunchSplash(activity);
        launchSplash.install();
        launchSplash.setKeepCondition(new InputContentListener(host));
        launchSplash.setExitListener(new SplashAnimator(host, activity));
        // The helper that setExitListener built carries the SplashViewProvider, whose view has the
        // launch theme's window background.
        View splash = ((SplashViewProvider) launchSplash.splashViewProvider.payload).getView();
        assertNotNull(splash.getBackground());
        assertFalse(content.getViewTreeObserver().dispatchOnPreDraw());
        assertNull(launchSplash.exitListener);
        // After 300 ms the fade has ended: the view is fully transparent and off the window, and
        // the plugin is no longer hiding.
        advance(300);
        assertEquals(0.0f, splash.getAlpha(), 0);
        assertFalse(host.hiding);
        assertNull(splash.getParent());
    }

    @Test
    public void showAddsTheSplashFadesItInAndHidesItAfterTheDuration() throws Exception {
        configure("showSpinner", true);
        configure("splashFullScreen", true);
        // Example: a 100 ms fade-in, 500 ms shown, then a 100 ms fade-out; the steps below check
        // each stage.
        String id = AppHarness.post(activity, "SplashScreen", "show", "{\"showDuration\":500,\"fadeInDuration\":100,\"fadeOutDuration\":100}");
        AppHarness.await(() -> host.splashView != null && host.splashView.isAttachedToWindow());
        assertEquals(View.VISIBLE, host.progressView.getVisibility());
        // With splashFullScreen set, the status bars are not among the requested visible types.
        assertEquals(0, host.splashView.getWindowInsetsController().getRequestedVisibleTypes() & WindowInsets.Type.statusBars());
        advance(100);
        assertEquals(1.0f, host.splashView.getAlpha(), 0);
        assertTrue(host.showing);
        advance(500);
        // After 600 ms the fade-in and the show duration have passed, and the show call has its
        // success answer.
        assertTrue(AppHarness.answer(activity, id).contains("\"success\":true"));
        advance(100);
        // The last 100 ms is the fade-out, after which both views are off the window.
        assertFalse(host.splashView.isAttachedToWindow());
        assertFalse(host.progressView.isAttachedToWindow());
        assertFalse(host.showing);
    }

    @Test
    public void showWithALayoutUsesADialogThatHideDismisses() throws Exception {
        // A layout name that matches no layout still makes show use a dialog.
        configure("layoutName", "no_such_layout");
        configure("splashImmersive", true);
        assertTrue(AppHarness.call(activity, "SplashScreen", "show", "{\"autoHide\":false}").contains("\"success\":true"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(2131624302, ((ContextThemeWrapper) dialog.getContext()).getThemeResId());
        assertNotNull(((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).getBackground());

        assertTrue(AppHarness.call(activity, "SplashScreen", "hide", "{}").contains("\"success\":true"));
        AppHarness.idle();
        assertFalse(dialog.isShowing());
        // Dismissing clears the host's dialog field, so the second hide finds no splash and still
        // answers success.
        assertNull(host.dialog);
        assertTrue(AppHarness.call(activity, "SplashScreen", "hide", "{}").contains("\"success\":true"));
    }
}
