/*
 * Runnable posted with a delay that hides a splash and then signals completion. Mode 0 hides the
 * dialog splash through SplashHost.hideDialog. Any other mode hides through the owner of a
 * SplashAnimationListener, using the request's hideOptions. In both paths the flag goes to the
 * hide call, and callback.complete() runs afterwards when a callback was given.
 */
package app.capacitor.shell;

import androidx.appcompat.app.AppCompatActivity;

import support.DecorViewHelper;

/**
 * In mode 0 the target is a SplashHost and the argument an AppCompatActivity. Other modes take a
 * SplashAnimationListener and a SplashRequest. callback may be null.
 */
public final class DeferredCallback implements Runnable {
    public final int mode;
    public final Object target;
    public final Object argument;
    /**
     * Passed as the second argument of the hide call in both modes.
     */
    public final boolean flag;
    public final DecorViewHelper callback;

    public DeferredCallback(Object target, Object argument, boolean flag, DecorViewHelper callback, int mode) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
        this.flag = flag;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // DialogShowTask posts mode 0 and SplashAnimationListener.onAnimationEnd posts mode 1.
        // Every nonzero mode takes the second branch.
        switch (this.mode) {
            case 0:
                ((SplashHost) this.target).hideDialog((AppCompatActivity) this.argument, this.flag);
                DecorViewHelper callback = this.callback;
                if (callback != null) {
                    // complete() runs only after hideDialog has returned, so the callback sees the
                    // hide already requested.
                    callback.complete();
                    return;
                }
                return;
            default:
                ((SplashAnimationListener) this.target).owner.hide(((SplashRequest) this.argument).hideOptions, this.flag);
                if (this.callback != null) {
                    this.callback.complete();
                    return;
                }
                return;
        }
    }
}
