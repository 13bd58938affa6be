/*
 * Runs the map-and-stats screen: it shows stored speed-test results as map markers chosen by a
 * saved filter, fills in summary counts and percentages, and leads the user through location
 * permission and the device location setting. onCreate builds the objects that outlive a view
 * (location live data, shake animation, map manager). onViewCreated binds the views, loads the
 * summary, fetches the permission checker and location tracker, and asks for the map. onMapReady
 * then sets up the map, loads markers and starts tracking. Fixes from the tracker come back
 * through onLocationChanged and move the camera. Permission answers come back through
 * EasyPermissions into onPermissionsGranted or onPermissionsDenied, and both lead back into
 * checkLocationSettings.
 */
package map.stats

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import a7.LocationListener
import a7.LocationTracker
import com.google.android.libraries.maps.CameraUpdateFactory
import com.google.android.libraries.maps.GoogleMap
import com.google.android.libraries.maps.OnMapReadyCallback
import com.google.android.libraries.maps.SupportMapFragment
import com.google.android.libraries.maps.model.LatLng
import com.google.android.libraries.maps.model.MapStyleOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import h9.ServiceLocator
import i6.PermissionChecker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.helper.PermissionHelper
import map.stats.StatsRepository.ResultKind
import t6.LocationStateLiveData
import t7.HostActivity
import u7.GoogleMapManager
import u7.MapFilterPrefs
import u7.MapFilterPrefs.Filter
import v6.FilterButton
import v6.SpeedTestResult
import v7.TestSummary
import w6.ResultLookup
import y6.LocationState
import z6.TrackingCallback
import app.utils.Analytics
import app.utils.TimeUtils.TimeFrame
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

class MapStatsFragment : Fragment(),
    OnMapReadyCallback,
    LocationListener,
    EasyPermissions.PermissionCallbacks,
    TrackingCallback {

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment. StatsRepository posts its delayed marker work through this handler.
     */
    val handler = Handler()

    lateinit var rootView: View
    lateinit var noPermissionLayout: View
    lateinit var gpsDisabledLayout: View
    lateinit var permissionHelper: PermissionChecker
    lateinit var locationFab: FloatingActionButton
    lateinit var locationTracker: LocationTracker
    lateinit var allResultsText: TextView
    lateinit var bestResultText: TextView
    lateinit var worstResultText: TextView
    lateinit var topPercentCellText: TextView
    lateinit var topPercentWifiText: TextView
    lateinit var topTestsText: TextView
    lateinit var topPlacesText: TextView
    lateinit var mapManager: GoogleMapManager
    lateinit var shakeAnimation: Animation
    /**
     * Starts true and is set false only when the location permission request is denied. While it
     * is true, a location-enabled event from the tracker re-runs the settings check.
     */
    var locationPending = true
    lateinit var repository: StatsRepository
    /**
     * Observed only between onResume and onPause, so it drives the GPS panel only while the screen
     * is in front.
     */
    lateinit var locationStateLiveData: LiveData<LocationState>

    /**
     * Handles only this fragment's request code. The permission state is checked again here rather
     * than trusted from perms. If the checker still reports permission, the panel is hidden and
     * the location button is shown.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        if (requestCode == REQUEST_FINE_LOCATION_PERMISSIONS) {
            locationPending = false
            if (!permissionHelper.hasLocationPermission()) {
                showWithShake(noPermissionLayout)
                locationFab.visibility = View.GONE
            } else {
                noPermissionLayout.visibility = View.GONE
                locationFab.visibility = View.VISIBLE
            }
        }
    }

    /**
     * After a denial this does nothing, so the permission flow does not reopen by itself.
     */
    override fun onLocationEnabled() {
        if (locationPending) {
            checkLocationSettings()
        }
    }

    /**
     * A null fix is ignored. The camera animates to zoom 12 only when the map allows that level,
     * and nothing happens while no map is attached.
     */
    override fun onLocationChanged(location: Location?) {
        location ?: return
        val latLng = LatLng(location.latitude, location.longitude)

        mapManager.googleMap?.also {
            if (ZOOM_LEVEL <= it.maxZoomLevel) {
                it.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, ZOOM_LEVEL))
            }
        }
    }

    /**
     * The registry is refreshed before the lookup, so a result saved just now can be found. A
     * marker is added only if the lookup matches the result, and delay is passed on unchanged.
     */
    fun showTestMarker(result: SpeedTestResult?, delay: Float) {
        result ?: return
        val registry = Application.getResultRegistry()
        registry.refresh()
        ResultLookup.findResult(
            registry.results,
            result
        )?.also {
            mapManager.addMarker(result, delay)
        }
    }

    fun reloadResults() {
        loadMapMarkers(getSelectedFilter())
    }

    /**
     * Only this fragment's request code is handled. Once granted, checkLocationSettings starts
     * tracking or shows the location-off panel.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        if (requestCode == REQUEST_FINE_LOCATION_PERMISSIONS) {
            checkLocationSettings()
        }
    }

    /**
     * These objects live for the whole fragment, across view recreations. mapManager keeps its
     * markers state, but onDestroyView drops its map.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        locationStateLiveData = LocationStateLiveData(requireContext())

        shakeAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.anim_shake)
        mapManager = GoogleMapManager(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_map, container, false)
        return rootView
    }

    override fun onDestroyView() {
        // Tracking stops, the markers go and the map is dropped before the view is torn down, so
        // a new view requests its own map. mapManager itself lives until the fragment is destroyed.
        locationTracker.release()
        mapManager.markers?.clear()
        mapManager.googleMap?.clear()
        mapManager.googleMap = null
        super.onDestroyView()
    }

    /**
     * The built-in location button and zoom controls are turned off. The my-location layer is
     * enabled only when permission is already held, which is the call the lint suppression covers.
     */
    @SuppressLint("MissingPermission")
    override fun onMapReady(googleMap: GoogleMap) {
        googleMap.uiSettings.also {
            it.isMyLocationButtonEnabled = false
            it.isZoomControlsEnabled = false
            if (permissionHelper.hasLocationPermission()) {
                googleMap.isMyLocationEnabled = true
            }
        }

        // init must run first, because the style and the camera below are applied through
        // mapManager.googleMap rather than through the googleMap argument.
        mapManager.init(googleMap)
        val styleOptions = MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style)
        mapManager.googleMap?.also {
            try {
                it.setMapStyle(styleOptions)
            } catch (e: Exception) {
                // A style that fails to apply is only logged, and the map keeps its default look.
                Log.e("GoogleMapManager", e.toString(), e)
            }
        }

        // The camera jumps to the default location before any fix arrives. Tracking starts after
        // the markers are requested, so the first fix animates from this starting view.
        mapManager.googleMap?.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                GoogleMapManager.DEFAULT_LOCATION,
                ZOOM_LEVEL
            )
        )
        reloadResults()
        locationTracker.startTracking()
    }

    override fun onPause() {
        // Removes the observer that onResume adds, so each resume leaves exactly one observer in
        // place.
        locationStateLiveData.removeObservers(viewLifecycleOwner)
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions sends the outcome on to onPermissionsGranted or onPermissionsDenied.
        // Analytics is only recorded after that.
        EasyPermissions.onRequestPermissionsResult(
            requestCode, permissions, grantResults, this
        )
        // Logs one event per permission. The name loses its "android.permission." prefix and is
        // lowercased, so ACCESS_FINE_LOCATION becomes "access_fine_location". The label comes from
        // the grant result at the same index.
        for (i in permissions.indices) {
            Analytics.trackEvent(
                "map_and_stats_fragment",
                permissions[i].replace("android.permission.", "").toLowerCase(),
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) "allow_permission" else "deny_permission"
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // This only hides the no-permission panel. Showing it is left to onPermissionsDenied.
        if (permissionHelper.hasLocationPermission()) {
            noPermissionLayout.visibility = View.GONE
        }
        locationStateLiveData.observe(viewLifecycleOwner, Observer {
            val locationOn = it.locationEnabled
            // The location-off panel shakes in only when permission is held and location is off.
            // In every other case, including no permission, it is hidden and the location button
            // is shown.
            if (permissionHelper.hasLocationPermission() && !locationOn) {
                showWithShake(gpsDisabledLayout)
                locationFab.visibility = View.GONE

            } else {
                gpsDisabledLayout.visibility = View.GONE
                locationFab.visibility = View.VISIBLE
            }

        })
    }

    /**
     * Binds the views and services the callbacks rely on. onMapReady reads permissionHelper and
     * locationTracker, so both must be set before the map callback arrives.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        repository = ServiceLocator.get(StatsRepository::class.java)
        (childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?).also {
            // A map is requested only when the manager has none and the map child fragment exists.
            // This avoids a second request while a map is still attached.
            if (mapManager.googleMap == null && it != null) {
                it.getMapAsync(this)
            }
        }

        allResultsText = rootView.findViewById(R.id.tvAllResults)
        bestResultText = rootView.findViewById(R.id.tvBestResult)
        worstResultText = rootView.findViewById(R.id.tvWorstResult)

        topPercentCellText = rootView.findViewById(R.id.tvTopStatsPercentCellValue)
        topPercentWifiText = rootView.findViewById(R.id.tvTopStatsPercentWifiValue)
        topTestsText = rootView.findViewById(R.id.tvTopStatsTestsValue)
        topPlacesText = rootView.findViewById(R.id.tvTopStatsPlacesValue)

        loadStatsSummary()

        permissionHelper = ServiceLocator.get(PermissionChecker::class.java)
        locationTracker = ServiceLocator.get(LocationTracker::class.java)
        locationTracker.setLocationListener(this)

        // Each listener gets the whole list and its own index, so a click can compare against the
        // other buttons. Only the button matching the saved filter is highlighted here.
        val filterButtons = ArrayList<FilterButton>(3)
        filterButtons.add(FilterButton(allResultsText, Filter.ALL))
        filterButtons.add(
            FilterButton(
                bestResultText,
                Filter.BEST
            )
        )
        filterButtons.add(
            FilterButton(
                worstResultText,
                Filter.WORST
            )
        )

        val selectedFilter = getSelectedFilter()

        filterButtons.forEachIndexed { index, it ->
            it.textView.isClickable = true
            it.textView.setOnClickListener(FilterClickListener(this, filterButtons, index))
            if (selectedFilter == it.filter) highlightSelectedButton(it)
        }

        noPermissionLayout = rootView.findViewById(R.id.layoutNoPermission)
        noPermissionLayout.findViewById<TextView>(R.id.messageNoPermission).text =
            resources.getText(R.string.message_no_permission)
        noPermissionLayout.findViewById<View>(R.id.btSettingsPermissionMapFragment)
            .setOnClickListener(SettingsClickListener(this))

        gpsDisabledLayout = rootView.findViewById(R.id.layoutGpsSwitchedOn)
        gpsDisabledLayout.findViewById<TextView>(R.id.locationDisabledTextView).text =
            resources.getText(R.string.map_no_gps_message)

        locationFab = rootView.findViewById(R.id.fabLocation)
        locationFab.setOnClickListener {
            checkLocationSettings()
        }

        (context as HostActivity).registerFragment(this)
    }

    /**
     * TrackingCallback messages and completion are not used by this screen.
     */
    override fun onMessage(message: String) {}

    override fun onFinished() {}

    /**
     * The coroutine starts with an empty context, and withContext moves the query onto the IO
     * dispatcher. The result is posted to the UI thread and is dropped if the fragment has no
     * activity.
     */
    fun loadStatsSummary() {
        // Receives the summary on the IO thread; failures are ignored.
        val continuation = object : Continuation<TestSummary> {
            override val context: CoroutineContext
                get() = EmptyCoroutineContext

            override fun resumeWith(result: Result<TestSummary>) {
                result.onSuccess { stats ->
                    activity?.runOnUiThread {
                        topTestsText.text = String.format(Locale.US, "%d", stats.count)

                        topPlacesText.text = String.format(Locale.US, "%d", stats.locations)

                        val pctCell = stats.ratio
                        var pctWifi = 0F
                        // With no tests both percentages stay at 0 instead of Wi-Fi showing 100%.
                        // Example: ratio 0.25 gives Cell 25% and Wi-Fi 75%.
                        if (stats.count > 0) pctWifi = 1 - pctCell

                        // Math.round on a Float gives an Int, so 0.333 becomes "33%".
                        topPercentCellText.text = "${Math.round(pctCell * 100)}%"

                        topPercentWifiText.text = "${Math.round(pctWifi * 100)}%"
                    }
                }
            }
        }
        suspend {
            withContext(Dispatchers.IO) {
                PullStatsCoroutine(repository).pull()
            }
        }.startCoroutine(continuation)
    }

    /**
     * Reads the int stored under "pref_map_filter", defaulting to ALL's value, and maps it back to
     * a Filter.
     */
    fun getSelectedFilter(): Filter {
        return Filter.getSelectedFilterFromValue(
            MapFilterPrefs.getInstance().getPreferences().getInt(
                "pref_map_filter",
                Filter.ALL.value
            )
        )
    }

    /**
     * Builds its own StatsRepository from the database rather than using the one from
     * ServiceLocator. Existing markers and map overlays are cleared first, so switching filters
     * does not stack markers.
     */
    fun loadMapMarkers(filter: Filter) {
        val db = SpeedTestDatabase.getInstance(context)
        val resultDao = db.speedTestDao()
        val repo = StatsRepository(resultDao)

        mapManager.markers?.clear()
        mapManager.googleMap?.clear()

        when (filter) {
            Filter.ALL -> {
                // Lower bound of the query is now minus the length of the all-time frame.
                val from = System.currentTimeMillis() - TimeFrame.ALL_TIME.lengthMillis
                repo.fetchAllSince(from, ResultCallback(this, RESULT_ID_ALL))
            }
            Filter.BEST -> {
                // BEST and WORST each fetch a single result. The RESULT_ID constant tells the
                // callbacks apart.
                repo.fetchResults(ResultCallback(this, RESULT_ID_BEST), ResultKind.BEST)

            }
            Filter.WORST -> {
                repo.fetchResults(ResultCallback(this, RESULT_ID_WORST), ResultKind.WORST)
            }
            else -> {
            }
        }
    }

    /**
     * With permission, it hides the no-permission panel and reads the system location mode. It
     * then either starts tracking or shows the location-off panel. Without permission, it asks for
     * coarse and fine location under one request code, and the answer returns through
     * onRequestPermissionsResult.
     */
    fun checkLocationSettings() {
        if (permissionHelper.hasLocationPermission()) {
            noPermissionLayout.visibility = View.GONE
            val context = requireContext()
            var locationsEnabled = false
            try {
                // LOCATION_MODE_OFF means location is off. If the setting is missing, location is
                // treated as off and the prompt is shown.
                locationsEnabled =
                    Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF
            } catch (e: Settings.SettingNotFoundException) {
                Log.e("Utils", e.toString(), e)
            }
            if (locationsEnabled) {
                locationTracker.startTracking()
            } else {
                showWithShake(gpsDisabledLayout)
            }
        } else {
            val perms = arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            val requester = PermissionHelper.newInstance(this)
            var rationale: String? =
                requester.context.getString(R.string.missing_location_permissions_rationale_label)
            if (rationale == null) {
                rationale = requester.context.getString(R.string.rationale_ask)
            }
            val positiveButton = requester.context.getString(android.R.string.ok)
            val negativeButton = requester.context.getString(android.R.string.cancel)
            if (EasyPermissions.hasPermissions(requester.context, *perms)) {
                // Already granted: report every permission as granted to the host.
                EasyPermissions.onRequestPermissionsResult(
                    REQUEST_FINE_LOCATION_PERMISSIONS,
                    perms,
                    IntArray(perms.size),
                    requester.host
                )
            } else if (requester.somePermissionDenied(*perms)) {
                // Runs when the user has refused before: the rationale dialog uses the custom
                // style and requests the same permissions if accepted.
                requester.showRequestPermissionRationale(
                    rationale,
                    positiveButton,
                    negativeButton,
                    R.style.AlertDialogCustom,
                    REQUEST_FINE_LOCATION_PERMISSIONS,
                    *perms
                )
            } else {
                // First request: goes straight to the system permission dialog.
                requester.directRequestPermissions(REQUEST_FINE_LOCATION_PERMISSIONS, *perms)
            }
        }
    }

    /**
     * A panel that is already showing shakes to draw attention again. A hidden panel just appears
     * without animation.
     */
    fun showWithShake(view: View) {
        if (view.visibility == View.VISIBLE) {
            view.startAnimation(shakeAnimation)
        } else {
            view.visibility = View.VISIBLE
        }
    }

    /**
     * Only applies the selected look, and does not reset the other buttons.
     */
    fun highlightSelectedButton(button: FilterButton) {
        button.textView.setBackgroundResource(R.drawable.button_white_toggle_selected)
        button.textView.setTextColor(resources.getColor(R.color.filter_selected_text_color))
    }

    companion object {
        const val DEFAULT_FLAG = 0
        /**
         * Used both for the starting camera and for following location fixes.
         */
        private const val ZOOM_LEVEL = 12.0F
        /**
         * Ties the permission request to the callbacks that filter on it.
         */
        private const val REQUEST_FINE_LOCATION_PERMISSIONS = 2402
        /**
         * Passed to ResultCallback so each filter's callback carries its own id.
         */
        private const val RESULT_ID_ALL = 0
        private const val RESULT_ID_WORST = 1
        private const val RESULT_ID_BEST = 2
    }
}
