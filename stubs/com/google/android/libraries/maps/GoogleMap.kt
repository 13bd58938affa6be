// Stand-in for the map SDK com.google.android.libraries.maps, which can't be had here: no tiles
// are drawn; the map keeps the camera, markers and style it is given so that they can be read back.
package com.google.android.libraries.maps

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.libraries.maps.model.LatLng
import com.google.android.libraries.maps.model.MapStyleOptions
import com.google.android.libraries.maps.model.Marker
import com.google.android.libraries.maps.model.MarkerOptions

class GoogleMap {
    val uiSettings = UiSettings()
    var isMyLocationEnabled = false
    val maxZoomLevel = 21F
    var mapStyle: MapStyleOptions? = null
        private set
    var cameraTarget: LatLng? = null
        private set
    var cameraZoom = 2F
        private set
    val markers = ArrayList<Marker>()

    /**
     * Always returns true here, while the SDK's method returns false when the style cannot be
     * parsed.
     */
    fun setMapStyle(style: MapStyleOptions?): Boolean {
        mapStyle = style
        return true
    }

    fun moveCamera(update: CameraUpdate) {
        cameraTarget = update.target
        cameraZoom = update.zoom ?: cameraZoom
    }

    /**
     * Moves the camera at once with no animation, unlike the SDK.
     */
    fun animateCamera(update: CameraUpdate) = moveCamera(update)

    fun addMarker(options: MarkerOptions): Marker = Marker(options.position).also { markers.add(it) }

    fun clear() = markers.clear()
}

class UiSettings {
    var isMyLocationButtonEnabled = true
    var isZoomControlsEnabled = true
}

class CameraUpdate(val target: LatLng, val zoom: Float?)

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(latLng, zoom)

    @JvmStatic
    fun newLatLng(latLng: LatLng) = CameraUpdate(latLng, null)
}

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

/** Shows a blank area and hands its map to the callback later, on the main thread. */
class SupportMapFragment : Fragment() {
    private val map = GoogleMap()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        View(inflater.context).apply { setBackgroundColor(0xFFE8EAD3.toInt()) }

    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }
}
