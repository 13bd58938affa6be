/*
 * Receives location fixes, possibly null, and word that location was switched on.
 */
package a7

import android.location.Location

interface LocationListener {
    fun onLocationChanged(location: Location?)

    fun onLocationEnabled()
}
