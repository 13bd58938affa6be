/*
 * A singleton over the same default preferences as SettingsManager; filters are stored as ints
 * under pref_map_filter, and an unknown int such as 7 reads back as ALL.
 */
package u7

import android.content.SharedPreferences
import settings.SettingsManager

/** The map's stored result filter. */
class MapFilterPrefs private constructor() {
    fun getPreferences(): SharedPreferences = SettingsManager.getInstance().preferences

    enum class Filter(val value: Int) {
        ALL(0),
        BEST(1),
        WORST(2);

        companion object {
            fun getSelectedFilterFromValue(value: Int) = values().firstOrNull { it.value == value } ?: ALL
        }
    }

    companion object {
        private val instance = MapFilterPrefs()

        fun getInstance() = instance
    }
}
