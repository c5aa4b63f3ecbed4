/*
 * Runnable that switches on mode to install the launch splash, load the emoji font configuration,
 * evaluate JavaScript on the Cordova web view, or report on a GATT session. Mode 0 wires a
 * SplashHost into a LaunchSplash: an InputContentListener is its keep condition, a SplashAnimator
 * is its exit listener when a fade-out duration is set, and a PreDrawListener is attached to the
 * activity's content view. Mode 1 creates the font config, hands the executor to its metadata
 * loader and starts the load, reporting any failure to the callback.
 */
package app.capacitor.shell;

import android.os.Build;
import android.view.View;
import android.webkit.ValueCallback;

import androidx.emoji2.text.EmojiFontConfig;
import androidx.emoji2.text.EmojiFontLoader;
import androidx.emoji2.text.FontRequestLoader;
import androidx.emoji2.text.ShutdownLoadCallback;

import bluetooth.GattSession;

import com.getcapacitor.cordova.MockCordovaWebViewImpl;

import compat.EmojiFontProviders;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.ThreadPoolExecutor;

import launchsplash.LaunchSplash;
import launchsplash.LaunchSplashApi31;

import loading.LoadCallback;

public final class DispatchTask implements Runnable {
  public final Object activity;
  public final Object call;
  public final Object target;
  public final int mode;

  public DispatchTask(Object target, Object activity, Object call, int mode) {
    this.mode = mode;
    this.target = target;
    this.activity = activity;
    this.call = call;
  }

  @Override
  public final void run() {
    switch (this.mode) {
      case 0:
        {
          SplashHost splashHost = (SplashHost) this.target;
          AppCompatActivity hostActivity = (AppCompatActivity) this.activity;
          final SplashRequest splashRequest = (SplashRequest) this.call;
          LaunchSplash launchSplash;
          if (Build.VERSION.SDK_INT >= 31) {
            launchSplash = new LaunchSplashApi31(hostActivity);
          } else {
            launchSplash = new LaunchSplash(hostActivity);
          }
          launchSplash.install();
          // The keep condition reads SplashHost.showing and hiding, so the launch splash stays up
          // while either flag is true.
          launchSplash.setKeepCondition(new InputContentListener(splashHost));
          // With a duration of 0 or less no SplashAnimator is made, so no fade-out is attached.
          if (splashHost.config.launchFadeOutDuration.intValue() > 0) {
            launchSplash.setExitListener(new SplashAnimator(splashHost, hostActivity));
          }
          View content = hostActivity.findViewById(android.R.id.content);
          splashHost.contentView = content;
          // The listener is stored on the host so DispatchRunnable mode 0 can later remove this
          // same instance from contentView.
          splashHost.preDrawListener = new PreDrawListener(splashHost, splashRequest);
          content.getViewTreeObserver().addOnPreDrawListener(splashHost.preDrawListener);
          return;
        }
      case 1:
        {
          // loads the emoji font config on the given executor and reports failures to the callback
          EmojiFontLoader loader = (EmojiFontLoader) this.target;
          LoadCallback loadCallback = (LoadCallback) this.activity;
          ThreadPoolExecutor executor = (ThreadPoolExecutor) this.call;
          try {
            EmojiFontConfig fontConfig = EmojiFontProviders.createFontConfig(loader.context);
            // A null config is turned into an exception so it takes the same failure path as any
            // other error.
            if (fontConfig == null) {
              throw new RuntimeException("EmojiCompat font provider not available on this device.");
            }
            FontRequestLoader metadataLoader = fontConfig.metadataLoader;
            // The executor is written while holding the loader's lock.
            synchronized (metadataLoader.lock) {
              metadataLoader.executor = executor;
            }
            // ShutdownLoadCallback receives both the caller's callback and the executor.
            fontConfig.metadataLoader.load(new ShutdownLoadCallback(loadCallback, executor));
          } catch (Throwable t) {
            // On any failure the callback is told first and the executor is shut down afterwards,
            // so the pool accepts no further tasks.
            loadCallback.onFailed(t);
            executor.shutdown();
          }
          return;
        }
      case 3:
        ((MockCordovaWebViewImpl) this.target).eval((String) this.activity, (ValueCallback) this.call);
        return;
      // Any mode other than 0, 1 and 3 reports the activity and call slots as two strings on the
      // GattSession target.
      default:
        ((GattSession) this.target).report((String) this.activity, (String) this.call);
        return;
    }
  }
}
