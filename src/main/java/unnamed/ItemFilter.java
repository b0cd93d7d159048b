package unnamed;

/**
 * Predicate over RequestItem; each implementation decides what counts as a match.
 */
public interface ItemFilter {
    /**
     * @param item the item to test
     * @return whether the item matches
     */
    boolean matches(RequestItem item);
}
