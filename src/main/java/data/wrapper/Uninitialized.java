package data.wrapper;

/**
 * Marks a SafeLazy whose value has not been computed yet.
 */
public final class Uninitialized {
    /**
     * The single marker instance, so compare against it by identity.
     */
    public static final Uninitialized INSTANCE = new Uninitialized();

    private Uninitialized() {
    }
}
