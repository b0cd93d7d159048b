/*
 * Joins the three strings in order; a null part becomes the text null.
 */
package unnamed;

public final class StringUtils {

    public static String surround(String before, String text, String after) {
        return before + text + after;
    }
}
