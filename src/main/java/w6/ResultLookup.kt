/*
 * Matches by id alone, so the other fields may differ.
 */
package w6

import v6.SpeedTestResult

object ResultLookup {
    /** The saved result with the same id as result, or null. */
    fun findResult(results: List<SpeedTestResult>, result: SpeedTestResult) = results.firstOrNull { it.id == result.id }
}
