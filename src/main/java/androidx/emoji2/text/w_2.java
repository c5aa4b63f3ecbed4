package androidx.emoji2.text;

/**
 * The emoji font configuration: a is its loader.
 */
public final class w_2 {
    public final v_2 a;

    public w_2(v_2 loader) {
        this.a = loader;
    }
}
