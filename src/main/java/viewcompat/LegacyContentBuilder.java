/*
 * Collects the clip, source, link and extras in fields, and builds the ContentInfoCompat only in
 * build.
 */
package viewcompat;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.view.ContentInfoCompat;

/**
 * The content builder below API 31.
 */
public final class LegacyContentBuilder implements ContentBuilder {
    public ClipData clip;
    public int source;
    private Uri linkUri;
    private Bundle extras;

    @Override
    public void setLinkUri(Uri uri) {
        this.linkUri = uri;
    }

    @Override
    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public ContentInfoCompat build() {
        // clip and source are public fields that must be set before build; a link or extras never
        // set stay null.
        return new ContentInfoCompat.Builder(this.clip, this.source).setLinkUri(this.linkUri).setExtras(this.extras).build();
    }
}
