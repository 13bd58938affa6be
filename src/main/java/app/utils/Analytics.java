/*
 * Writes each event as one info log line, with its three parts joined by single spaces.
 */
package app.utils;

import android.util.Log;

/** No analytics service is at hand: each event is recorded in the log under "Analytics". */
public final class Analytics {
    public static void trackEvent(final String category, final String action, final String label) {
        Log.i("Analytics", category + " " + action + " " + label);
    }
}
