/*
 * Room queries over results: all rows since a time, oldest first; the single latest, best and
 * worst rows; and the counts for the summary. The single-row queries return null on an empty
 * table.
 */
package u6;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

import v6.SpeedTestResult;

@Dao
public interface SpeedTestDao {
    @Query("SELECT * FROM results WHERE timestamp >= :since ORDER BY timestamp")
    List<SpeedTestResult> getResultsSince(long since);

    @Query("SELECT * FROM results ORDER BY timestamp DESC LIMIT 1")
    SpeedTestResult getLatestResult();

    /**
     * Best and worst rank by download alone.
     */
    @Query("SELECT * FROM results ORDER BY download DESC LIMIT 1")
    SpeedTestResult getBestResult();

    @Query("SELECT * FROM results ORDER BY download ASC LIMIT 1")
    SpeedTestResult getWorstResult();

    @Query("SELECT COUNT(*) FROM results")
    int getCount();

    @Query("SELECT COUNT(*) FROM (SELECT DISTINCT latitude, longitude FROM results)")
    int countDistinctLocations();

    @Query("SELECT COUNT(*) FROM results WHERE cellular = 1")
    int countTestsOnCell();
}
