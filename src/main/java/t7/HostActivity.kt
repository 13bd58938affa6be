/*
 * Hosts MapStatsFragment in the content view and keeps whichever fragment calls registerFragment;
 * the field is null until then.
 */
package t7

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.utils.AppUtils
import map.stats.MapStatsFragment

/** The launcher activity: it shows the map-and-stats screen in the stored theme. */
class HostActivity : AppCompatActivity() {
    var fragment: Fragment? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must come before super.onCreate, so the theme is set before any view inflates.
        AppUtils.applyTheme(this)
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the fragment, so adding it again would stack
        // a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, MapStatsFragment()).commit()
        }
    }

    fun registerFragment(fragment: Fragment) {
        this.fragment = fragment
    }
}
