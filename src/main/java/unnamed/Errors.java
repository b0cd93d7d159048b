package unnamed;

/**
 * Throws the exceptions the app raises for a misused component.
 */
public final class Errors {

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }
}
