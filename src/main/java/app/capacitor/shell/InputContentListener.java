/*
 * Plays one of two roles depending on the owner it was given. As a launch splash keep condition,
 * it reports whether a SplashHost is still showing or hiding. Through commitContent, it turns
 * content committed by an input method into a content payload and offers it to a
 * ContentReceiverView. commitContent requests URI read permission when the grant flag is set,
 * carries the wrapped input content info in the extras, and picks a builder by API level.
 */
package app.capacitor.shell;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import launchsplash.KeepCondition;

import support.DecorViewHelper;

import viewcompat.ContentBuilder;
import viewcompat.LegacyContentBuilder;
import viewcompat.ViewHelper;

import widget.ContentReceiverView;

/**
 * The type of owner depends on the role in use: SplashHost for shouldKeep, ContentReceiverView
 * for commitContent. Other combinations throw ClassCastException.
 */
public final class InputContentListener implements KeepCondition {
      public final Object owner;

      public InputContentListener(Object owner) {
          this.owner = owner;
      }

    @Override
    public boolean shouldKeep() {
        SplashHost splashHost = (SplashHost) this.owner;
        // True while the splash is showing or fading out, so the launch splash stays on screen
        // until both flags are false.
        return splashHost.showing || splashHost.hiding;
    }

  public boolean commitContent(DecorViewHelper decorViewHelper, int flags, Bundle bundle) {
    ContentReceiverView receiverView = (ContentReceiverView) this.owner;
    int sdkInt = Build.VERSION.SDK_INT;
    // The grant flag asks for a permission request before the content is read
    if (sdkInt >= 25 && (flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
      try {
        ((InputContentInfoCompat) decorViewHelper.payload).requestPermission();
      } catch (Exception e) {
        Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
        // A failed permission request ends the commit with false, and nothing is delivered.
        return false;
      }
      Parcelable parcelable = (Parcelable) ((InputContentInfoCompat) decorViewHelper.payload).unwrap();
      // A copy is taken so that adding the extra leaves the caller's Bundle unchanged. A null
      // bundle gets a new empty one.
      if (bundle == null) {
        bundle = new Bundle();
      } else {
        bundle = new Bundle(bundle);
      }
      // The extra is added only on the grant path. Otherwise the caller's bundle is passed on as
      // it is, and it may be null.
      bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable);
    }
    InputContentInfoCompat contentData = (InputContentInfoCompat) decorViewHelper.payload;
    // The clip holds one item, the content URI, with the content's description as its
    // ClipDescription.
    ClipData clipData = new ClipData(contentData.getDescription(), new ClipData.Item(contentData.getContentUri()));
    ContentBuilder builder;
    // Both builders give the input method as the source.
    if (sdkInt >= 31) {
      builder = new DecorViewHelper(clipData, ContentInfoCompat.SOURCE_INPUT_METHOD);
    } else {
      LegacyContentBuilder legacyBuilder = new LegacyContentBuilder();
      builder = legacyBuilder;
      legacyBuilder.clip = clipData;
      legacyBuilder.source = ContentInfoCompat.SOURCE_INPUT_METHOD;
    }
    builder.setLinkUri(contentData.getLinkUri());
    builder.setExtras(bundle);

    // Returns true only when performReceiveContent returns null. Any non-null result makes the
    // commit report false.
    if (ViewHelper.performReceiveContent(receiverView, builder.build()) == null) {
      return true;
    }
    return false;
  }
}
