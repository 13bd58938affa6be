/*
 * Robolectric tests for AppUtils and ResourceIdResolver: the apps JSON and its scores, the speed
 * gauge's units and fill, the choice of theme, animated activity starts, clickable HTML links,
 * size and position helpers, and the resource id cache.
 */
package app.utils

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import applist.PerformanceParams
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.customviews.Circle
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import settings.SettingsManager

@RunWith(RobolectricTestRunner::class)
class AppUtilsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun appsJsonListsTheShippedAppsWithTheirPerformance() {
        // Builds the JSON for the given speeds and turns its apps array into a list of objects.
        fun apps(params: PerformanceParams) =
            AppUtils.buildAppsJson(params)!!.getJSONArray("apps").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
        val fast = apps(PerformanceParams(6000, 1500, 30))
        assertEquals(listOf("Video streaming", "Online games", "Web browsing"), fast.map { it.getString("name") })
        assertEquals("android.resource://${app.packageName}/${R.drawable.app_icon_video}", fast[0].getString("icon_path"))
        // These speeds are enough for every shipped app, so each score is capped at 100.
        assertEquals(listOf(100, 100, 100), fast.map { it.getInt("performance") })
        // Lower speeds fall short of some needs, so two scores drop below 100 while web browsing
        // still gets 100.
        assertEquals(listOf(54, 60, 100), apps(PerformanceParams(2700, 900, 100)).map { it.getInt("performance") })
    }

    @Test
    fun speedCircleShowsKbpsMbpsOrGbps() {
        val circle = Circle(app, null)
        fun show(kbps: Long, shown: Boolean = true): String {
            // The maximum is 2000, and each call reformats the same circle, so its text and fill
            // reflect the latest call.
            AppUtils.updateSpeedCircle(app, circle, 2000F, kbps, shown)
            return circle.text
        }
        assertEquals("500 kbps", show(500))
        // The fill traces the speed in Mbps over 2000: 500 kbps is 0.5 and 0.5 / 2000 = 0.00025;
        // 250 Mbps gives 0.125, and 1.5 Gbps, which is 1500 Mbps, gives 0.75.
        assertEquals(0.00025F, circle.fill)
        // Mbps shows one decimal at 45.3 but none at 250.
        assertEquals("45.3 Mbps", show(45300))
        assertEquals("250 Mbps", show(250000))
        assertEquals(0.125F, circle.fill)
        assertEquals("1.5 Gbps", show(1500000))
        assertEquals(0.75F, circle.fill)
        assertEquals("1.5 Mbps", show(45300, false))
    }

    @Test
    fun applyThemeSetsTheStoredTheme() {
        for ((value, theme) in listOf(0 to R.style.AppTheme, 1 to R.style.AppTheme_ColorBlind_Red)) {
            // commit writes synchronously, so applyTheme reads the new value.
            SettingsManager.getInstance().preferences.edit().putInt("pref_selected_theme", value).commit()
            val activity = Robolectric.buildActivity(Activity::class.java).get()
            AppUtils.applyTheme(activity)
            assertEquals(theme, activity.themeResId)
        }
    }

    @Test
    fun startActivityWithAnimationSlidesOnlyWhenAsked() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val intent = Intent(Intent.ACTION_VIEW)
        AppUtils.startActivityWithAnimation(activity, intent, true)
        val slid = shadowOf(activity).nextStartedActivityForResult
        assertEquals(intent, slid.intent)
        // The enter animation travels in the start options bundle; without the slide there are no
        // options at all.
        assertEquals(R.anim.anim_slide_from_right, slid.options.getInt("android:activity.animEnterRes"))
        AppUtils.startActivityWithAnimation(activity, intent, false)
        assertNull(shadowOf(activity).nextStartedActivityForResult.options)
    }

    @Test
    fun htmlLinksCallTheListenerWhenClicked() {
        val html = AppUtils.fromHtml("<a href=\"https://a.test\">A</a> and <a href=\"https://b.test\">B</a>")
        val clicked = ArrayList<String>()
        val links = AppUtils.replaceUrlSpans(html) { clicked.add(it) }
        // Clicking every link in text order calls the listener with each URL in turn.
        links.getSpans(0, links.length, UrlSpan::class.java).forEach { it.onClick(View(app)) }
        assertEquals(listOf("https://a.test", "https://b.test"), clicked)
        // The parsed text itself gets no UrlSpan, so the replacement works on a copy.
        assertTrue(html.getSpans(0, html.length, UrlSpan::class.java).isEmpty())
    }

    @Test
    @Config(qualifiers = "w320dp-h480dp-420dpi")
    fun viewHelpers() {
        // 420 dpi is 2.625 px per dp, so 10 dp is 26.25 px, giving 26, and the 320 dp screen width
        // is 840 px.
        assertEquals(26, AppUtils.dpToPx(app, 10))
        assertEquals(840, AppUtils.getScreenWidth())
        assertEquals("1.0", AppUtils.getAppVersion(app))

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = Fragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "f").commitNow()
        assertTrue(AppUtils.isFragmentActive(fragment))
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        assertFalse(AppUtils.isFragmentActive(fragment))

        val view = View(activity).apply { translationX = 10F; translationY = 20F }
        val container = FrameLayout(activity).apply { addView(view) }
        activity.setContentView(container)
        // Running the main looper lays out the views before their positions are read.
        shadowOf(Looper.getMainLooper()).idle()
        val (x, y) = AppUtils.getLocationOnScreen(container).toList()
        // The child's screen position is the container's plus its 10 px and 20 px translation.
        assertArrayEquals(intArrayOf(x + 10, y + 20), AppUtils.getLocationOnScreen(view))
        val keyboard = shadowOf(app.getSystemService(InputMethodManager::class.java).apply { showSoftInput(view, 0) })
        assertTrue(keyboard.isSoftInputVisible)
        AppUtils.hideKeyboard(view)
        assertFalse(keyboard.isSoftInputVisible)
    }

    @Test
    fun resourceIdsAreFoundByNameAndTypeAndCached() {
        assertEquals(R.drawable.app_icon_games, ResourceIdResolver.getResourceId("app_icon_games", R.drawable::class.java, app))
        // A missing name gives 0, and that 0 is cached under the name followed by the type's
        // simple name.
        assertEquals(0, ResourceIdResolver.getResourceId("no_such_icon", R.drawable::class.java, app))
        assertEquals(0, ResourceIdResolver.cache["no_such_icondrawable"])
        // A seeded cache entry wins over the real lookup, which shows the cache is consulted
        // first.
        ResourceIdResolver.cache["cached_icondrawable"] = 7
        assertEquals(7, ResourceIdResolver.getResourceId("cached_icon", R.drawable::class.java, app))
    }
}
