/*
 * A map keyed by type: putting a type again replaces its part, and get on an absent type gives
 * null.
 */
package h9

/** Holds the app-wide parts that the Application puts in, one per type. */
object ServiceLocator {
    private val parts = HashMap<Class<*>, Any>()

    @JvmStatic
    fun <T : Any> put(type: Class<T>, part: T) {
        parts[type] = part
    }

    @JvmStatic
    fun <T> get(type: Class<T>): T = type.cast(parts[type])
}
