/*
 * Animator listener for the splash fade-in. When the animation ends it marks the SplashHost as
 * showing, then either schedules an auto hide or signals completion. With autoHide, a mode 1
 * DeferredCallback is posted on the main looper after showDuration ms and later hides through this
 * listener's owner using the request's hideOptions. Without autoHide the callback completes at
 * once.
 */
package app.capacitor.shell;

import android.animation.Animator;
import android.os.Handler;

import support.DecorViewHelper;

public final class SplashAnimationListener implements Animator.AnimatorListener {
      public final SplashRequest call;
      public final DecorViewHelper callback;
      public final SplashHost owner;
      public final boolean animateIn;

      public SplashAnimationListener(SplashHost owner, SplashRequest call, boolean animateIn, DecorViewHelper callback) {
          this.owner = owner;
          this.call = call;
          this.animateIn = animateIn;
          this.callback = callback;
      }

      /**
       * Nothing happens on cancel. Animator still calls onAnimationEnd after a cancel, and that
       * method does the work.
       */
      @Override
      public final void onAnimationCancel(Animator animation) {
      }

      @Override
      public final void onAnimationEnd(Animator animation) {
          SplashHost splashHost = this.owner;
          // showing is set at the end, not at the start, so code reading the flag sees the splash
          // as showing only after the fade-in has finished.
          splashHost.showing = true;
          SplashRequest splashRequest = this.call;
          DecorViewHelper callback = this.callback;
          if (splashRequest.autoHide) {
              // animateIn is passed as the hide flag, and the callback waits until
              // DeferredCallback has run the hide.
              new Handler(splashHost.context.getMainLooper()).postDelayed(new DeferredCallback(this, splashRequest, this.animateIn, callback, 1), splashRequest.showDuration.intValue());
              return;
          }
          if (callback != null) {
              callback.complete();
              return;
          }
      }

      @Override
      public final void onAnimationRepeat(Animator animation) {
      }

      @Override
      public final void onAnimationStart(Animator animation) {
      }
}
