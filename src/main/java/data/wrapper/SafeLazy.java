/*
 * Computes a value once, on the first getValue, with double-checked locking. The volatile field is
 * read without a lock, and only while it still holds the Uninitialized marker does a thread lock
 * and check again before running the initializer. The marker lets null be cached, and the
 * initializer is released after use.
 */
package data.wrapper;

import java.io.Serializable;

import checks.Checks;
import function.Initializer;

public final class SafeLazy implements Lazy, Serializable {

    public Initializer initializer;

    public volatile Object cached;


    public final Object lock;


    public SafeLazy(Initializer initializer) {
        this.initializer = initializer;
        this.cached = Uninitialized.INSTANCE;
        // Locking on the instance itself means outside code that synchronizes on this object
        // contends with initialization.
        this.lock = this;
    }

    public final Object getValue() {
        Object cached = this.cached;
        Uninitialized UNINIT = Uninitialized.INSTANCE;
        if (cached == UNINIT) {
            synchronized(this.lock) {
                cached = this.cached;
                if (cached == UNINIT) {
                    Initializer init = this.initializer;
                    Checks.checkNotNull(init);
                    cached = init.invoke();
                    this.cached = cached;
                    this.initializer = null;
                }
            }
        }
        return cached;
    }

    @Override
    public final String toString() {
        // Reading cached here never runs the initializer, so printing an unused instance does not
        // start the computation.
        return this.cached != Uninitialized.INSTANCE ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
    }


}
