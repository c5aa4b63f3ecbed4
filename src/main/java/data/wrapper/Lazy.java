package data.wrapper;

/**
 * A value computed on first use.
 */
public interface Lazy {
    /**
     * Answers the value. The first call may be the one that computes it.
     */
    Object getValue();
}
