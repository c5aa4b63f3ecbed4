/*
 * Cleans up after the launch splash fade-out. It clears the host's hiding flag, removes the splash
 * view and, on API 31 and above, clears the activity's splash screen exit listener.
 */
package app.capacitor.shell;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import launchsplash.SplashViewProvider;

import support.DecorViewHelper;

public final class SplashAnimatorListener extends AnimatorListenerAdapter {
  public final AppCompatActivity activity;
  public final DecorViewHelper content;
  public final SplashHost owner;

  public SplashAnimatorListener(SplashHost owner, DecorViewHelper content, AppCompatActivity activity) {
    this.owner = owner;
    this.content = content;
    this.activity = activity;
  }

  @Override
  public final void onAnimationEnd(Animator animator) {
    // showing is already false from animateHide, so clearing hiding here lets the keep condition
    // turn false.
    this.owner.hiding = false;
    ((SplashViewProvider) this.content.payload).remove();
    if (Build.VERSION.SDK_INT >= 31) {
      // getSplashScreen() exists only from API 31, so lower levels skip this step.
      this.activity.getSplashScreen().clearOnExitAnimationListener();
      return;
    }
  }
}
