/*
 * Describes one app of the list by its name, its icon resource name and a three-entry needs array,
 * and scores a measured connection against such an array. AppListProvider builds these from the
 * shipped JSON.
 */
package appinfo;

import android.content.Context;

import app.utils.ResourceIdResolver;
import applist.PerformanceParams;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

/** An app of the app list, and what it needs of a connection. */
public class AppInfo {
    public final String name;
    public final String icon;
    /** Download and upload in kbps, then the highest latency in ms, that the app needs. */
    public final long[] performanceData;

    public AppInfo(final String name, final String icon, final long[] performanceData) {
        this.name = name;
        this.icon = icon;
        this.performanceData = performanceData;
    }

    /** The icon's drawable, found by its name, as a resource URI. */
    public String getIconPath() {
        // Needs Application.onCreate to have run, since the context comes from it.
        final Context context = Application.getAppContext();
        return "android.resource://" + context.getPackageName() + "/" + ResourceIdResolver.getResourceId(icon, R.drawable.class, context);
    }

    /**
     * How well the app runs at the measured speeds, from 0 to 100: the part of its hardest-met
     * need that the measurement reaches, e.g. 2500 kbps down for a 5000 kbps need gives 50.
     */
    public static int getPerformance(final long[] performanceData, final PerformanceParams params) {
        // Worked case: needs {5000, 1000, 50} against 6000 down and 1500 up give shares 1.2 and
        // 1.5, a 30 ms latency is within need, so the minimum 1.2 is capped to 1 and 100 is
        // returned.
        double share = Math.min((double) params.download / performanceData[0], (double) params.upload / performanceData[1]);
        // Latency lowers the score only when it is above the need, and then by need over measured,
        // e.g. 50/100 = 0.5.
        if (params.latency > performanceData[2]) {
            share = Math.min(share, (double) performanceData[2] / params.latency);
        }
        return (int) Math.round(100 * Math.min(1, share));
    }
}
