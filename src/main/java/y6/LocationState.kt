/*
 * Whether device location is on, as LocationStateLiveData emits it.
 */
package y6

data class LocationState(val locationEnabled: Boolean)
