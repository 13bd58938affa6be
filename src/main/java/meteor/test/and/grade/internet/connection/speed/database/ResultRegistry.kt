/*
 * Keeps a snapshot of every saved result, oldest first; it stays empty until refresh runs the
 * query on the calling thread.
 */
package meteor.test.and.grade.internet.connection.speed.database

import u6.SpeedTestDao
import v6.SpeedTestResult

/** The saved results as last loaded. */
class ResultRegistry(private val dao: SpeedTestDao) {
    var results: List<SpeedTestResult> = emptyList()
        private set

    fun refresh() {
        results = dao.getResultsSince(Long.MIN_VALUE)
    }
}
