/*
 * Robolectric tests of MapStatsFragment inside HostActivity, working on the real Room database
 * through raw SQL. They cover the theme and summary figures, a failing query, the three marker
 * filters, the location permission flow, the settings shortcut, the location-off prompt, and the
 * camera following the device's fix until the view is detached.
 */
package map.stats

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.DialogInterface
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.database.sqlite.SQLiteException
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.preference.PreferenceManager
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.libraries.maps.model.LatLng
import h9.ServiceLocator
import java.lang.reflect.Proxy
import java.time.Duration
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import t7.HostActivity
import u6.SpeedTestDao
import u7.GoogleMapManager
import v7.TestSummary

@RunWith(RobolectricTestRunner::class)
class MapStatsFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * A getter, so each use goes back through the database singleton.
     */
    private val db get() = SpeedTestDatabase.getInstance(app).openHelper.writableDatabase
    private val locationManager = app.getSystemService(LocationManager::class.java)

    /**
     * Each test starts from an empty results table.
     */
    @Before
    fun clearResults() = db.execSQL("DELETE FROM results")

    /**
     * Upload and latency are 0, and place serves as both latitude and longitude, so place 2.0 puts
     * a marker at LatLng(2.0, 2.0); cell 1 marks a cellular test.
     */
    private fun save(time: Long, download: Long, place: Double, cell: Int = 0) = db.execSQL(
        "INSERT INTO results (timestamp, download, upload, latency, latitude, longitude, cellular) VALUES (?, ?, 0, 0, ?, ?, ?)",
        arrayOf<Any>(time, download, place, place, cell)
    )

    /** Runs the main thread's due tasks until the condition holds, giving the background queries up to 5 s. */
    private fun settle(until: () -> Boolean = { true }) {
        for (i in 1..250) {
            // Idling first means a condition that already holds returns without sleeping; on
            // time-out the loop returns quietly and the next assertion reports the failure.
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(20)
        }
    }

    private fun launch(): MapStatsFragment {
        // setup drives the activity through to resumed, and the fragment read here is the one
        // HostActivity registered.
        val fragment = Robolectric.buildActivity(HostActivity::class.java).setup().get().fragment as MapStatsFragment
        settle { fragment.mapManager.googleMap != null }
        return fragment
    }

    private fun summary(f: MapStatsFragment) =
        listOf(f.topTestsText, f.topPlacesText, f.topPercentCellText, f.topPercentWifiText).map { it.text.toString() }

    private fun markers(f: MapStatsFragment) = f.mapManager.googleMap!!.markers.map { it.position }

    /**
     * Needs an exact message match under the tag.
     */
    private fun logged(tag: String, message: String) = ShadowLog.getLogsForTag(tag).any { it.msg == message }

    @Test
    fun startShowsTheScreenInTheStoredThemeWithAnEmptySummary() {
        prefs.edit().putInt("pref_selected_theme", 1).commit()
        val f = launch()
        assertEquals(R.style.AppTheme_ColorBlind_Red, f.requireActivity().themeResId)
        assertSame(ServiceLocator.get(StatsRepository::class.java), f.repository)
        settle { f.topPercentWifiText.text.isNotEmpty() }
        // An empty table gives zero counts and 0% for both shares.
        assertEquals(listOf("0", "0", "0%", "0%"), summary(f))
    }

    @Test
    fun summaryCountsTestsPlacesAndTheCellShare() {
        save(1, 100, 1.0, cell = 1)
        save(2, 200, 1.0)
        save(3, 300, 2.0)
        save(4, 400, 3.0)
        val f = launch()
        settle { f.topTestsText.text == "4" }
        // Four tests at places 1.0, 1.0, 2.0 and 3.0 make three places; one cellular test of four
        // is 25%, which leaves 75% for Wi-Fi.
        assertEquals(listOf("4", "3", "25%", "75%"), summary(f))
    }

    @Test
    fun failingQueriesGiveAnEmptyLoggedSummary() {
        // Every DAO call throws, so pull falls back to the default TestSummary and logs under
        // SpeedtestResultPuller.
        val dao = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SpeedTestDao::class.java)) { _, _, _ ->
            throw SQLiteException("disk I/O error")
        } as SpeedTestDao
        assertEquals(TestSummary(), PullStatsCoroutine(StatsRepository(dao)).pull())
        assertTrue(ShadowLog.getLogsForTag("SpeedtestResultPuller").isNotEmpty())
    }

    @Test
    fun filterTapsStoreHighlightAndReloadTheMarkers() {
        save(1000, 100, 1.0)
        save(2000, 900, 2.0)
        save(3000, 500, 3.0)
        val f = launch()
        settle { markers(f).size == 3 }
        // With the default filter all three markers show, in timestamp order.
        assertEquals(listOf(1.0, 2.0, 3.0).map { LatLng(it, it) }, markers(f))

        f.bestResultText.performClick()
        // BEST is stored as 1, and only its button takes the selected text color.
        assertEquals(1, prefs.getInt("pref_map_filter", -1))
        val selected = app.getColor(R.color.filter_selected_text_color)
        assertEquals(listOf(false, true, false), listOf(f.allResultsText, f.bestResultText, f.worstResultText).map { it.currentTextColor == selected })
        settle { markers(f).isNotEmpty() }
        // Best ranks by download, so only the 900 kbps test at place 2.0 remains.
        assertEquals(listOf(LatLng(2.0, 2.0)), markers(f))
        // The camera stays at the default until 300 ms of main-thread time pass, then moves to
        // that marker.
        assertEquals(GoogleMapManager.DEFAULT_LOCATION, f.mapManager.googleMap!!.cameraTarget)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(LatLng(2.0, 2.0), f.mapManager.googleMap!!.cameraTarget)

        f.worstResultText.performClick()
        settle { markers(f).isNotEmpty() }
        // Worst keeps only the 100 kbps test at place 1.0.
        assertEquals(listOf(LatLng(1.0, 1.0)), markers(f))

        f.mapManager.googleMap!!.clear()
        // The 2000 bound is inclusive, so timestamps 2000 and 3000 come back, at places 2.0 and
        // 3.0.
        f.repository.fetchAllSince(2000, ResultCallback(f, 0))
        settle { markers(f).size == 2 }
        assertEquals(listOf(LatLng(2.0, 2.0), LatLng(3.0, 3.0)), markers(f))

        val reopened = launch()
        // A new screen reads the stored WORST filter and highlights that button alone.
        assertEquals(selected, reopened.worstResultText.currentTextColor)
        assertEquals(app.getColor(R.color.filter_text_color), reopened.allResultsText.currentTextColor)
    }

    /** Answers the activity's last permission request as the system does, and gives the permissions asked for. */
    private fun answer(activity: Activity, result: Int): List<String> {
        val request = shadowOf(activity).lastRequestedPermission
        // Clearing this flag by reflection lets the activity issue another permission request
        // later in the test.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false)
        // One result is given per requested permission, since two are asked for.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(2) { result })
        return request.requestedPermissions.toList()
    }

    @Test
    fun locationPermissionIsAskedForAndEachAnswerTracked() {
        val f = launch()
        val activity = f.requireActivity()
        // Without the permission, the prompt shows from the start.
        assertEquals(View.VISIBLE, f.noPermissionLayout.visibility)

        f.locationFab.performClick()
        // The button asks for coarse location, then fine.
        assertEquals(listOf(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION), answer(activity, PERMISSION_DENIED))
        // A denial keeps and animates the prompt, hides the button and logs the event's three
        // words.
        assertEquals(View.VISIBLE, f.noPermissionLayout.visibility)
        assertNotNull(f.noPermissionLayout.animation)
        assertEquals(View.GONE, f.locationFab.visibility)
        assertTrue(logged("Analytics", "map_and_stats_fragment access_fine_location deny_permission"))

        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true)
        // With the rationale flag set, the button first shows an explanation dialog.
        f.locationFab.performClick()
        settle()
        val rationale = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(rationale.isShowing)
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Granted at the package level too, so later permission checks see it.
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION)
        answer(activity, PERMISSION_GRANTED)
        settle()
        // Granting hides the prompt and logs an allow event for coarse location.
        assertEquals(View.GONE, f.noPermissionLayout.visibility)
        assertTrue(logged("Analytics", "map_and_stats_fragment access_coarse_location allow_permission"))
    }

    @Test
    fun settingsButtonOpensTheAppsSettingsPage() {
        val f = launch()
        f.noPermissionLayout.findViewById<View>(R.id.btSettingsPermissionMapFragment).performClick()
        val intent = shadowOf(f.requireActivity()).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
        // The data is "package:" followed by the package name.
        assertEquals("package:" + app.packageName, intent.dataString)
    }

    @Test
    fun locationOffShowsItsPromptUntilLocationIsOn() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        shadowOf(locationManager).setLocationEnabled(false)
        val f = launch()
        // Permission alone is not enough: with location off, the disabled prompt shows and the
        // button is hidden.
        assertEquals(View.VISIBLE, f.gpsDisabledLayout.visibility)
        assertEquals(View.GONE, f.locationFab.visibility)
        f.checkLocationSettings()
        assertNotNull(f.gpsDisabledLayout.animation)

        shadowOf(locationManager).setLocationEnabled(true)
        settle()
        // Switching location on hides the prompt and brings the button back once the main thread
        // has run.
        assertEquals(View.GONE, f.gpsDisabledLayout.visibility)
        assertEquals(View.VISIBLE, f.locationFab.visibility)
    }

    @Test
    fun theCameraFollowsTheDeviceUntilTheViewGoes() {
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION)
        val f = launch()
        val map = f.mapManager.googleMap!!
        // The map starts at the default place at zoom 12, with the my-location layer on and a JSON
        // style applied.
        assertEquals(GoogleMapManager.DEFAULT_LOCATION, map.cameraTarget)
        assertEquals(12F, map.cameraZoom)
        assertTrue(map.isMyLocationEnabled)
        assertTrue(map.mapStyle!!.json.contains("featureType"))

        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 48.85; longitude = 2.35 })
        settle()
        // A simulated GPS fix moves the camera to it without changing the zoom.
        assertEquals(LatLng(48.85, 2.35), map.cameraTarget)
        assertEquals(12F, map.cameraZoom)

        // Detaching the fragment removes every location update listener, and attaching it again
        // registers one anew.
        f.parentFragmentManager.beginTransaction().detach(f).commitNow()
        assertTrue(shadowOf(locationManager).locationUpdateListeners.isEmpty())
        f.parentFragmentManager.beginTransaction().attach(f).commitNow()
        settle { shadowOf(locationManager).locationUpdateListeners.isNotEmpty() }
        assertTrue(shadowOf(locationManager).locationUpdateListeners.isNotEmpty())
    }
}
