package checks;

public final class NullChecks {

    /**
     * Throws when value is null; the message names the expression that gave it.
     */
    public static void checkValueNotNull(Object value, String expression) {
        if (value == null) {
            throw new IllegalStateException(expression + " must not be null");
        }
    }
}
