/*
 * Fades the launch splash view out. animateHide runs a linear alpha animation from 1 to 0 over the
 * config's launchFadeOutDuration and registers a SplashAnimatorListener that removes the view when
 * the animation ends.
 */
package app.capacitor.shell;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.app.AppCompatActivity;

import launchsplash.SplashViewProvider;

import support.DecorViewHelper;

public final class SplashAnimator {
    public final AppCompatActivity activity;
    public final SplashHost owner;

    public SplashAnimator(SplashHost splashHost, AppCompatActivity hostActivity) {
        this.owner = splashHost;
        this.activity = hostActivity;
    }

  public final void animateHide(DecorViewHelper decorViewHelper) {
    SplashHost splashHost = this.owner;
    ObjectAnimator animator = ObjectAnimator.ofFloat(
        ((SplashViewProvider) decorViewHelper.payload).getView(), View.ALPHA, 1.0f, 0.0f);
    animator.setInterpolator(new LinearInterpolator());
    // Example: a launchFadeOutDuration of 500 gives a 500 ms fade.
    animator.setDuration(splashHost.config.launchFadeOutDuration.intValue());
    animator.addListener(new SplashAnimatorListener(splashHost, decorViewHelper, this.activity));
    animator.start();
    // Setting hiding right after start() keeps the keep condition true through the fade, while
    // showing drops to false.
    splashHost.hiding = true;
    splashHost.showing = false;
  }
}
