/*
 * A callback for progress messages and one closing notice.
 */
package z6

interface TrackingCallback {
    fun onMessage(message: String)

    fun onFinished()
}
