/*
 * Checks the value wrappers in data.wrapper. Couple and Identified compare, hash and print by
 * their parts. Failure and Result do the same by the wrapped exception or value. SafeLazy runs its
 * initializer only once.
 */
package data.wrapper;

import static org.junit.Assert.*;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ValueWrappersTest {

    @Test
    public void wrappersCompareHashAndPrintByValue() {
        var id = new UUID(1, 2);
        assertEquals(new Couple<>("a", null), new Couple<>("a", null));
        assertNotEquals(new Couple<>("a", 1), new Couple<>("a", 2));
        assertEquals(new Couple<>("a", 1).hashCode(), new Couple<>("a", 1).hashCode());
        assertEquals("(a, 1)", new Couple<>("a", 1).toString());
        assertEquals(new Identified<>(null, 1, id), new Identified<>(null, 1, id));
        assertNotEquals(new Identified<>("a", 1, id), new Identified<>("a", 1, new UUID(1, 3)));
        assertEquals(new Identified<>(null, 1, id).hashCode(), new Identified<>(null, 1, id).hashCode());
        // UUID(1, 2) prints its high and low halves as hex, which gives the last part of the
        // expected text.
        assertEquals("(a, 1, 00000000-0000-0001-0000-000000000002)", new Identified<>("a", 1, id).toString());

        var error = new IllegalStateException("x");
        var failure = new Failure(error);
        assertEquals(failure, new Failure(error));
        // A Failure hashes exactly as its exception does.
        assertEquals(error.hashCode(), failure.hashCode());
        assertEquals("Failure(java.lang.IllegalStateException: x)", failure.toString());
        assertEquals(new Result(failure), new Result(new Failure(error)));
        // A Result holding a Failure prints as that Failure, while a plain value prints as
        // Success(value).
        assertEquals(failure.toString() + " Success(5)", new Result(failure) + " " + new Result(5));
        assertSame(error, Result.exceptionOrNull(failure));
        assertNull(Result.exceptionOrNull(5));
        NullPointerException refused = assertThrows(NullPointerException.class, () -> new Failure(null));
        assertTrue(refused.getMessage().contains("exception"));
    }

    @Test
    public void safeLazyComputesOnceEvenFromTwoThreads() throws Exception {
        var computed = new AtomicInteger();
        var lazy = new SafeLazy(() -> {
            try {
                // The sleep keeps the first caller inside the initializer long enough for the
                // other thread to arrive.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return "value " + computed.incrementAndGet();
        });
        assertEquals("Lazy value not initialized yet.", lazy.toString());
        var other = new Thread(lazy::getValue);
        other.start();
        assertEquals("value 1", lazy.getValue());
        other.join();
        assertEquals(1, computed.get());
        assertEquals("value 1", lazy.toString());
        // After the value is computed, the initializer field is cleared.
        assertNull(lazy.initializer);
    }
}
