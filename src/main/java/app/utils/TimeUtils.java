/*
 * Holds time frames by their length in milliseconds; ALL_TIME takes the largest long.
 */
package app.utils;

public final class TimeUtils {
    public enum TimeFrame {
        ALL_TIME(Long.MAX_VALUE);

        public final long lengthMillis;

        TimeFrame(final long lengthMillis) {
            this.lengthMillis = lengthMillis;
        }
    }
}
