/*
 * Registers a receiver for location mode changes while there are active observers, and turns the
 * secure location mode into a LocationState that is enabled for any mode but off.
 */
package t6

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.provider.Settings
import androidx.lifecycle.LiveData
import y6.LocationState

/** Follows the device's location switch while observed. */
class LocationStateLiveData(private val context: Context) : LiveData<LocationState>() {
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = update()
    }

    override fun onActive() {
        context.registerReceiver(receiver, IntentFilter(LocationManager.MODE_CHANGED_ACTION))
        // Sends the current state at once, since a broadcast comes only with a later change.
        update()
    }

    override fun onInactive() {
        context.unregisterReceiver(receiver)
    }

    private fun update() {
        // A missing setting is read as off.
        val mode = Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF)
        value = LocationState(mode != Settings.Secure.LOCATION_MODE_OFF)
    }
}
