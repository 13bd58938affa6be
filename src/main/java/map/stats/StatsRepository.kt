/*
 * Loads stored speed-test results from the DAO on the Default dispatcher and shows them on the map
 * fragment on the main thread. fetchAllSince adds a marker for every result since a timestamp.
 * fetchResults chooses the latest, best or worst result through FetchResultsCoroutine, which
 * switches to Main and passes the result to DeliverResultsCoroutine. Both paths cast the listener
 * to ResultCallback to reach its fragment.
 */
package map.stats

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import u6.SpeedTestDao
import v6.SpeedTestResult
import o1.MarkerRunnable

class StatsRepository(val dao: SpeedTestDao) {
    fun fetchAllSince(
        since: Long,
        listener: ResultListener
    ) {

        // The query runs off the main thread, and the markers are added on Main, where the map is
        // used.
        GlobalScope.launch(Dispatchers.Default) {
            val results = dao.getResultsSince(since)
            withContext(Dispatchers.Main) {
                val fragment = (listener as ResultCallback).fragment
                results.forEach { fragment.showTestMarker(it, 0F) }
            }
        }
    }

    fun fetchResults(
        resultListener: ResultListener?,
        fetchKind: ResultKind
    ) {

        GlobalScope.launch(Dispatchers.Default) {
            FetchResultsCoroutine(
                fetchKind,
                this@StatsRepository,
                resultListener
            ).run()
        }
    }

    class FetchResultsCoroutine(
        private val kind: ResultKind,
        private val repository: StatsRepository,
        private val listener: ResultListener?
    ) {
        suspend fun run() {
            // The when covers every ResultKind. A missing result (for example, no tests yet) comes
            // back as null.
            val result = when (kind) {
                ResultKind.LATEST -> repository.dao.getLatestResult()
                ResultKind.BEST -> repository.dao.getBestResult()
                ResultKind.WORST -> repository.dao.getWorstResult()
            }
            withContext(Dispatchers.Main) {
                DeliverResultsCoroutine(
                    kind,
                    result,
                    listener
                ).deliver()
            }
        }

        class DeliverResultsCoroutine(
            private val kind: ResultKind,
            private val result: SpeedTestResult?,
            private val listener: ResultListener?
        ) {
            fun deliver() {
                // Nothing happens when either the listener or the result is null.
                listener?.also {
                    val callback = it as ResultCallback
                    val fragment = callback.fragment
                    result?.also { testResult ->
                        fragment.showTestMarker(
                            testResult,
                            0F
                        )
                        // A MarkerRunnable for the same fragment and result is posted through the
                        // fragment's handler 300 ms after the marker is added.
                        fragment.handler.postDelayed(
                            MarkerRunnable(
                                fragment,
                                testResult
                            ),
                            300
                        )
                    }
                }
            }
        }
    }

    interface ResultListener

    interface StatsListener

    enum class ResultKind {
        LATEST,
        BEST,
        WORST
    }
}
