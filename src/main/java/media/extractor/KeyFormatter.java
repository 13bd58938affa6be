/*
 * Joins two strings and two ints into one key.
 */
package media.extractor;

public final class KeyFormatter {
    public static String buildKey(final int n, final String str, final int i, final String str2, final int n2) {
        // n only sets the builder's capacity and is not in the text: "a", 1, "b", 2 gives "a1b2".
        return new StringBuilder(n).append(str).append(i).append(str2).append(n2).toString();
    }
}
