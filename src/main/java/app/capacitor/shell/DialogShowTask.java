/*
 * Builds the splash as a non-cancelable Dialog on the SplashHost, shows it, and then either
 * signals completion at once or schedules an auto hide. The dialog theme comes from the host's
 * config, the content from a named layout resource when one resolves, and otherwise from a
 * vertical LinearLayout that uses the host's splash drawable as its background. After showing the
 * dialog it sets owner.showing. With autoHide, a mode 0 DeferredCallback is posted on the main
 * looper and completes the callback once the dialog has been hidden.
 */
package app.capacitor.shell;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.LinearLayout;

import com.getcapacitor.Logger;

import androidx.appcompat.app.AppCompatActivity;

import support.DecorViewHelper;

public final class DialogShowTask implements Runnable {
  public final DecorViewHelper callback;
  public final AppCompatActivity activity;
  public final SplashRequest config;
  public final SplashHost owner;
  public final boolean flag;

  public DialogShowTask(SplashHost owner, AppCompatActivity hostActivity, SplashRequest splashRequest, boolean flag, DecorViewHelper callback) {
    this.owner = owner;
    this.activity = hostActivity;
    this.config = splashRequest;
    this.flag = flag;
    this.callback = callback;
  }

  @Override
  public final void run() {
    SplashHost splashHost = this.owner;
    final Context context = splashHost.context;
    SplashConfig splashConfig = splashHost.config;
    // immersive is checked first, so a config with both immersive and fullScreen gets the first
    // theme.
    if (splashConfig.immersive) {
      splashHost.dialog = new Dialog(this.activity, 2131624302);
    } else if (splashConfig.fullScreen) {
      splashHost.dialog = new Dialog(this.activity, 2131624301);
    } else {
      splashHost.dialog = new Dialog(this.activity, 2131624300);
    }
    // 0 stands for no layout. getIdentifier also returns 0 for a name that does not resolve, so
    // both cases fall through to the built-in LinearLayout.
    int layoutId = 0;
    if (splashConfig.layoutName != null) {
      layoutId = context.getResources().getIdentifier(this.owner.config.layoutName, "layout", context.getPackageName());
      if (layoutId == 0) {
        Logger.warn("Layout not found, using default");
      }
    }
    if (layoutId != 0) {
      this.owner.dialog.setContentView(layoutId);
    } else {
      Drawable drawable = this.owner.getSplashDrawable();
      LinearLayout linearLayout = new LinearLayout(context);
      linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
          LinearLayout.LayoutParams.WRAP_CONTENT));
      linearLayout.setOrientation(LinearLayout.VERTICAL);
      // Without a drawable the layout keeps no background.
      if (drawable != null) {
        linearLayout.setBackground(drawable);
      }
      this.owner.dialog.setContentView(linearLayout);
    }
    // Not cancelable, so the back key cannot dismiss the splash dialog.
    this.owner.dialog.setCancelable(false);
    if (!this.owner.dialog.isShowing()) {
      this.owner.dialog.show();
    }
    this.owner.showing = true;
    final DecorViewHelper callback = this.callback;
    // Without autoHide the callback completes right after showing, and the dialog stays up until
    // something else hides it.
    if (!this.config.autoHide) {
      if (callback != null) {
        callback.complete();
        return;
      }
      return;
    }
    // Example: a showDuration of 3000 posts the hide 3000 ms later. intValue() unboxing throws
    // NullPointerException if showDuration is null.
    new Handler(context.getMainLooper()).postDelayed(
        new DeferredCallback(this.owner, this.activity, this.flag, callback, 0),
        this.config.showDuration.intValue());
  }
}
