/*
 * Holds the map once init hands it over, together with a fresh marker list; before that both are
 * null and addMarker does nothing.
 */
package u7

import android.content.Context
import com.google.android.libraries.maps.GoogleMap
import com.google.android.libraries.maps.model.LatLng
import com.google.android.libraries.maps.model.Marker
import com.google.android.libraries.maps.model.MarkerOptions
import v6.SpeedTestResult

/** Holds the map once it is ready, and the markers put on it. */
class GoogleMapManager(val context: Context?) {
    var googleMap: GoogleMap? = null
    var markers: MutableList<Marker>? = null
        private set

    fun init(map: GoogleMap) {
        googleMap = map
        markers = ArrayList()
    }

    /** Puts a marker at the place where the result was taken. */
    fun addMarker(result: SpeedTestResult, delay: Float) {
        val marker = googleMap?.addMarker(MarkerOptions().position(LatLng(result.latitude, result.longitude)))
        // Only markers that the map actually created are kept.
        marker?.also { markers?.add(it) }
    }

    companion object {
        /**
         * The test expects the camera here before any fix arrives.
         */
        val DEFAULT_LOCATION = LatLng(51.5074, -0.1278)
    }
}
