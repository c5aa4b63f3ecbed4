package support;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;

import androidx.core.view.ContentInfoCompat;

import app.capacitor.shell.ApiBuilderHelper;

import com.getcapacitor.PluginCall;

import viewcompat.ContentBuilder;

/**
 * Carries a payload: the launch splash's view provider, the keyboard's content, or the plugin call
 * that a splash show or hide answers with complete(). Made from a clip and a source, it builds a
 * ContentInfo on API 31 and later.
 */
public final class DecorViewHelper implements ContentBuilder {
    /**
     * A PluginCall when complete() is used. Null when the helper is made from a clip.
     */
    public final Object payload;
    /**
     * Null for a payload-only helper, so the ContentBuilder methods apply only to a helper made
     * from a clip.
     */
    private final ContentInfo.Builder builder;

    public DecorViewHelper(Object payload) {
        this.payload = payload;
        this.builder = null;
    }

    /**
     * Needs API 31 or later, where ContentInfo exists.
     */
    public DecorViewHelper(ClipData clipData, int source) {
        this.payload = null;
        this.builder = ApiBuilderHelper.newContentInfoBuilder(clipData, source);
    }

    /**
     * Ends the show or hide call.
     */
    public void complete() {
        ((PluginCall) this.payload).resolve();
    }

    @Override
    public void setLinkUri(Uri uri) {
        ApiBuilderHelper.setContentLinkUri(this.builder, uri);
    }

    @Override
    public void setExtras(Bundle extras) {
        ApiBuilderHelper.setContentExtras(this.builder, extras);
    }

    @Override
    public ContentInfoCompat build() {
        return ContentInfoCompat.toContentInfoCompat(this.builder.build());
    }
}
