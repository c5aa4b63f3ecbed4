/*
 * Static one-call wrappers around platform text shaping, ContentInfo.Builder and Font.Builder,
 * each passing its arguments on unchanged and returning the platform result.
 */
package app.capacitor.shell;

import android.content.ClipData;
import android.graphics.Paint;
import android.graphics.fonts.Font;
import android.graphics.text.PositionedGlyphs;
import android.graphics.text.TextRunShaper;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;

public abstract class ApiBuilderHelper {
    public static PositionedGlyphs shapeSpace(Paint paint) {
        // Shapes the one-character string " " over its whole range (start 0, count 1, context 0 to
        // 1), left to right, at x and y offset 0.0, using the paint's typeface and size.
        return TextRunShaper.shapeTextRun(" ", 0, 1, 0, 1, 0.0f, 0.0f, false, paint);
    }

    public static ContentInfo.Builder newContentInfoBuilder(ClipData clipData, int source) {
        return new ContentInfo.Builder(clipData, source);
    }

    public static void setContentFlags(ContentInfo.Builder builder, int flags) {
        builder.setFlags(flags);
    }

    public static void setContentLinkUri(ContentInfo.Builder builder, Uri uri) {
        builder.setLinkUri(uri);
    }

    public static void setContentExtras(ContentInfo.Builder builder, Bundle bundle) {
        builder.setExtras(bundle);
    }

    public static Font.Builder newFontBuilder(Font font) {
        return new Font.Builder(font);
    }

    public static Font getGlyphFont(PositionedGlyphs positionedGlyphs) {
        // Reads only the font of glyph 0, so for a run made by shapeSpace this is the font picked
        // for the space.
        return positionedGlyphs.getFont(0);
    }
}
