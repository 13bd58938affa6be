package u7

import android.content.SharedPreferences
import android.preference.PreferenceManager
import meteor.test.and.grade.internet.connection.speed.Application

/** The map's stored result filter. */
class MapFilterPrefs private constructor() {
    fun getPreferences(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(Application.getAppContext())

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
