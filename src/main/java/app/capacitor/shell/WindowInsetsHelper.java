/*
 * Static wrappers over WindowInsetsController and WindowInsets.Builder for hiding system bars,
 * setting bar behavior and switching light status and navigation bar appearance. Each appearance
 * setter passes a mask that names the bits to change, so bits outside the mask keep their current
 * values.
 */
package app.capacitor.shell;

import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

public abstract class WindowInsetsHelper {
  public static void clearLightNavigationBars(WindowInsetsController ctrl) {
    // Writes 0 to the light-navigation bit only, turning that appearance off and leaving the other
    // bits as they are.
    ctrl.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
  }

  public static void clearSystemBarsAppearance(WindowInsetsController ctrl) {
    ctrl.setSystemBarsAppearance(0, 0);
  }

  public static void setInsets(WindowInsets.Builder builder, int types, Insets insets) {
    builder.setInsets(types, insets);
  }

  public static void hideAllBars(WindowInsetsController ctrl) {
    // Passes a fixed type mask to hide() as given.
    ctrl.hide(519);
  }

  /**
   * Only the light status and navigation bar bits of appearance take effect; all others are
   * ignored.
   */
  public static void setSystemBarsAppearanceMasked(WindowInsetsController ctrl, int appearance) {
    // Example: passing APPEARANCE_LIGHT_STATUS_BARS alone turns light status bars on and light
    // navigation bars off, because both bits are in the mask.
    ctrl.setSystemBarsAppearance(appearance, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
        | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
  }

  public static void hideStatusBars(WindowInsetsController ctrl) {
    ctrl.hide(WindowInsets.Type.statusBars());
  }

  public static void setSwipeTransientBars(WindowInsetsController ctrl) {
    // With this behavior, hidden bars reappear for a while after a swipe from the screen edge.
    ctrl.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
  }

  public static void setLightStatusBars(WindowInsetsController ctrl) {
    // The same constant is used as value and mask, so only the light-status bit is set.
    ctrl.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
  }

  public static void clearLightStatusBars(WindowInsetsController ctrl) {
    ctrl.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
  }

  public static void setLightNavigationBars(WindowInsetsController ctrl) {
    ctrl.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
        WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
  }
}
