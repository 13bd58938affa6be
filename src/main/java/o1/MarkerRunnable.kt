/*
 * Animates the camera to the result's position and keeps the current zoom; it does nothing while
 * the fragment's map is not ready.
 */
package o1

import com.google.android.libraries.maps.CameraUpdateFactory
import com.google.android.libraries.maps.model.LatLng
import map.stats.MapStatsFragment
import v6.SpeedTestResult

/** Brings the result's marker into view. */
class MarkerRunnable(val fragment: MapStatsFragment, val result: SpeedTestResult) : Runnable {
    override fun run() {
        fragment.mapManager.googleMap?.animateCamera(
            CameraUpdateFactory.newLatLng(LatLng(result.latitude, result.longitude))
        )
    }
}
