/*
 * Immutable figures that AppInfo.getPerformance compares with an app's needs, which use the same
 * units.
 */
package applist;

/** A measured connection: download and upload in kbps, latency in ms. */
public class PerformanceParams {
    public final long download;
    public final long upload;
    public final long latency;

    public PerformanceParams(final long download, final long upload, final long latency) {
        this.download = download;
        this.upload = upload;
        this.latency = latency;
    }
}
