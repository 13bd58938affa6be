package android.support.v4.media;

public final class a_2 {
    /** A builder that starts with s. */
    public static StringBuilder a(final String s) {
        return new StringBuilder(s);
    }
}
