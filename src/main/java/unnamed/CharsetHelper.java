package unnamed;

/**
 * Loaded before a file is read: reading STATE loads the class.
 */
public final class CharsetHelper {
    public static int STATE;
}
