/*
 * Carries an operation's outcome in one field: a Failure means it failed, and any other value,
 * null included, counts as success, which toString shows as Success(...).
 */
package data.wrapper;

import java.io.Serializable;

import checks.Checks;

public final class Result implements Serializable {


    public final Object value;


    public Result(Object value) {
        this.value = value;
    }

    /**
     * Takes the raw value, not a Result; passing a Result that wraps a Failure returns null,
     * because the Result itself is not a Failure.
     */
    public static final Throwable exceptionOrNull(Object result) {
        return result instanceof Failure ? ((Failure)result).exception : null;
    }

    @Override
    public final boolean equals(Object other) {
       boolean result = false;
        if(other instanceof Result) {
            if (!Checks.areEqual(value, ((Result) other).value))
                return result;
            return true;
        }
        return result;
    }

    @Override
    public final int hashCode() {
        Object value = this.value;
        return value == null ? 0 : value.hashCode();
    }

    @Override
    public final String toString() {
        Object value = this.value;
        return value instanceof Failure ? value.toString() : "Success(" + value + ')';
    }
}
