package function;

/**
 * Computes the value of a SafeLazy.
 */
public interface Initializer {
    /**
     * Produces the value that fills a SafeLazy.
     */
    Object invoke();
}
