package app.capacitor.shell;

import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

public abstract class WindowInsetsHelper {
  /**
   * setSystemBarsAppearance changes only the bits named in the mask, so passing 0 as the
   * appearance clears those bits.
   */
  public static void clearLightStatusBars(WindowInsetsController ctrl) {
    ctrl.setSystemBarsAppearance(0, 16);
  }

  public static void clearSystemBarsAppearance(WindowInsetsController ctrl) {
    ctrl.setSystemBarsAppearance(0, 0);
  }

  public static void setInsets(WindowInsets.Builder builder, int i, Insets insets) {
    builder.setInsets(i, insets);
  }

  public static void hideAllBars(WindowInsetsController ctrl) {
    ctrl.hide(519);
  }

  /**
   * Mask 24 is 8 | 16, so only those two bits of i take effect and all others are ignored.
   */
  public static void setSystemBarsAppearanceMasked(WindowInsetsController ctrl, int i) {
    ctrl.setSystemBarsAppearance(i, 24);
  }

  public static void hideStatusBars(WindowInsetsController ctrl) {
    ctrl.hide(1);
  }

  public static void setSwipeTransientBars(WindowInsetsController ctrl) {
    ctrl.setSystemBarsBehavior(2);
  }

  public static void setLightNavigationBars(WindowInsetsController ctrl) {
    ctrl.setSystemBarsAppearance(8, 8);
  }

  public static void clearLightNavigationBars(WindowInsetsController ctrl) {
    ctrl.setSystemBarsAppearance(0, 8);
  }

  public static void setLightStatusBars(WindowInsetsController ctrl) {
    ctrl.setSystemBarsAppearance(16, 16);
  }
}
