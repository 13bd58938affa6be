/*
 * The Room entity of the results table that SpeedTestDao queries; an id of 0 lets Room generate
 * one on insert.
 */
package v6;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** One saved speed test. */
@Entity(tableName = "results")
public class SpeedTestResult {
    @PrimaryKey(autoGenerate = true)
    public long id;
    /** When the test was taken, in milliseconds since the epoch. */
    public long timestamp;
    /** Speeds in kbps. */
    public long download;
    public long upload;
    /** In milliseconds. */
    public int latency;
    /**
     * The map marker goes at this latitude and longitude.
     */
    public double latitude;
    public double longitude;
    /** Whether the test ran on a cellular connection rather than Wi-Fi. */
    public boolean cellular;
}
