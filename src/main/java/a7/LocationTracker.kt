/*
 * Bridges the platform's location callbacks to the app's own a7.LocationListener. startTracking
 * registers this object for GPS updates, each fix and each provider switch-on goes to whichever
 * listener is set at that moment, and release unregisters it. With no listener set, callbacks are
 * dropped.
 */
package a7

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.util.Log

/**
 * Follows the device's GPS fixes while tracking, and tells the listener of each fix and of the
 * provider being switched on.
 */
class LocationTracker(context: Context) : android.location.LocationListener {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private var listener: LocationListener? = null

    fun setLocationListener(listener: LocationListener?) {
        this.listener = listener
    }

    /** Without the location permission nothing is tracked; the refusal is logged. */
    @SuppressLint("MissingPermission")
    fun startTracking() {
        try {
            // Asks for a fix at most every 1000 ms with no minimum distance, and delivers
            // callbacks on the main thread.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0F, this, Looper.getMainLooper())
        } catch (e: SecurityException) {
            Log.e("LocationTracker", e.toString(), e)
        }
    }

    fun release() {
        locationManager.removeUpdates(this)
    }

    override fun onLocationChanged(location: Location) {
        listener?.onLocationChanged(location)
    }

    override fun onProviderEnabled(provider: String) {
        listener?.onLocationEnabled()
    }
}
