/*
 * Wraps a Throwable, checked non-null at construction, to mark a value as a failed outcome; Result
 * treats any value of this type as a failure.
 */
package data.wrapper;

import java.io.Serializable;

import checks.Checks;

public final class Failure implements Serializable {


    public final Throwable exception;

    public Failure(Throwable throwable) {
        super();
        Checks.checkNotNullParameter("exception", throwable);
        this.exception = throwable;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean result = false;
            // Throwable keeps Object's identity equality, so two Failures match only when they
            // wrap the same exception instance.
            if(obj instanceof Failure) {
                result = Checks.areEqual(this.exception, ((Failure)obj).exception);
            }

        return result;
    }

    @Override
    public final int hashCode() {
        return this.exception.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Failure(").append(exception);
        sb.append(')');
        return sb.toString();
    }
}
