package checks;

/**
 * Null and equality checks used by the supporting classes.
 */
public final class Checks {
    private Checks() {
    }

    /**
     * Throws a NullPointerException naming the parameter when value is null.
     */
    public static void checkParameter(String name, Object value) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: parameter " + name);
        }
    }

    /**
     * The same check as checkParameter, under another name.
     */
    public static void checkNotNullParameter(String name, Object value) {
        checkParameter(name, value);
    }

    /**
     * Throws a NullPointerException naming the expression whose value is null.
     */
    public static void checkValue(String expression, Object value) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    /**
     * Throws with no message, unlike the named checks.
     */
    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static boolean areEqual(Object first, Object second) {
        // Two nulls are equal, and a null never equals a non-null. Otherwise first's equals
        // decides.
        return first == null ? second == null : first.equals(second);
    }
}
