/*
 * Click handlers for MapStatsFragment's screen: a tap on one filter button, the open-settings
 * button, and a result callback that holds the fragment and an id.
 */
package map.stats

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import androidx.core.content.ContextCompat
import meteor.test.and.grade.internet.connection.speed.R
import u7.MapFilterPrefs
import v6.FilterButton

/** Stores the tapped button's filter, highlights that button alone and reloads the markers. */
class FilterClickListener(val fragment: MapStatsFragment, val buttons: List<FilterButton>, val index: Int) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        val selected = buttons[index]
        // apply() updates the in-memory preferences at once, so reads during reloadResults below
        // already see the new filter; the disk write follows later.
        MapFilterPrefs.getInstance().getPreferences().edit().putInt("pref_map_filter", selected.filter.value).apply()
        buttons.forEach {
            // Buttons are compared by identity, so only this exact button is highlighted, and the
            // rest get the plain white style and text color.
            if (it === selected) {
                fragment.highlightSelectedButton(it)
            } else {
                it.textView.setBackgroundResource(R.drawable.button_white_toggle)
                it.textView.setTextColor(ContextCompat.getColor(it.textView.context, R.color.filter_text_color))
            }
        }
        fragment.reloadResults()
    }
}

/** Opens the app's page in the system settings, where the location permission can be given. */
class SettingsClickListener(val fragment: MapStatsFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Uri.fromParts gives "package:" followed by the name, the form the details screen takes;
        // requireContext throws if the fragment is detached.
        val packageName = fragment.requireContext().packageName
        fragment.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
        )
    }
}

class ResultCallback(val fragment: MapStatsFragment, val id: Int) : StatsRepository.ResultListener
