/*
 * Holds ATTRS, a static array of twelve attribute resource ids.
 */
package unnamed;

/**
 * Attribute resource ids.
 */
public abstract class ThemeAttrs {
    public static final int[] ATTRS = {16842948, 16842987, 16842993, 2130903565, 2130903566, 2130903567,
            2130903568, 2130903569, 2130903759, 2130904108, 2130904185, 2130904196};
}
