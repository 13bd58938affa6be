// Stand-in for the map SDK's model types (com.google.android.libraries.maps.model), which can't
// be had here: plain values that the stand-in GoogleMap keeps.
package com.google.android.libraries.maps.model

import android.content.Context

/**
 * Stores values as given, while the SDK's LatLng clamps latitude and wraps longitude.
 */
data class LatLng(val latitude: Double, val longitude: Double)

class MarkerOptions {
    var position: LatLng? = null
        private set

    fun position(latLng: LatLng) = apply { position = latLng }
}

class Marker(val position: LatLng?)

class MapStyleOptions(val json: String) {
    companion object {
        @JvmStatic
        fun loadRawResourceStyle(context: Context?, resourceId: Int) =
            MapStyleOptions(context!!.resources.openRawResource(resourceId).bufferedReader().use { it.readText() })
    }
}
