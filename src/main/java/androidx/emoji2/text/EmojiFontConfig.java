package androidx.emoji2.text;

/**
 * The emoji font configuration, with the loader that fetches the font.
 */
public final class EmojiFontConfig {
    /**
     * The loader that fetches the font. The config only holds it.
     */
    public final FontRequestLoader metadataLoader;

    public EmojiFontConfig(FontRequestLoader metadataLoader) {
        this.metadataLoader = metadataLoader;
    }
}
