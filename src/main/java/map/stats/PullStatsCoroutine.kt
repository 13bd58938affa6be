/*
 * Builds a TestSummary by querying the DAO synchronously for the total tests, distinct locations
 * and tests on a cellular connection. Any exception is logged and the default TestSummary is
 * returned, so this must run off the main thread.
 */
package map.stats

import android.util.Log
import v7.TestSummary

class PullStatsCoroutine(val repository: StatsRepository) {

    fun pull(): TestSummary {
        var items = TestSummary()
        try {
            val count = repository.dao.getCount()
            val locations = repository.dao.countDistinctLocations()
            val onCell = repository.dao.countTestsOnCell()
            // Share of all tests that were run on a cellular connection
            val ratio = if (count > 0) onCell * 1F / count else 0F
            items =
                TestSummary(
                    count,
                    locations,
                    ratio
                )
        } catch (e: Exception) {
            Log.e(
                "SpeedtestResultPuller",
                e.toString(),
                e
            )
        }
        return items
    }
}
