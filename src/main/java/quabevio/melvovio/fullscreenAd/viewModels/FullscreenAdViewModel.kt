package quabevio.melvovio.fullscreenAd.viewModels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel

import quabevio.melvovio.fullscreenAd.models.FullscreenAdLogging
import quabevio.melvovio.fullscreenAd.repo.FullscreenAdRepo

import core.otFoundation.device.otDevice

import java.util.concurrent.TimeUnit

import unnamed.FullscreenAd
import unnamed.FullscreenAdDetailsRecord
import unnamed.LongValue
import unnamed.SelectQuery
import unnamed.WhereClause

/**
 * ViewModel that fetches the ad URL.
 */
class FullscreenAdViewModel(private val location: Int) : ViewModel() {
    /**
     * Looked up once when the ViewModel is created, so the same ad backs url, showDialog and
     * onDismiss for the ViewModel's whole life.
     */
    private val ad: FullscreenAd? = FullscreenAdRepo.getAdForLocation(location)

    /**
     * The URL of the ad to be displayed.
     * Will be null if no ad URL is found.
     */
    val url: String? = ad?.getStringAtColumnNamed("url")?.value

    /**
     * Whether the ad may be shown at this location.
     */
    private val canShowAtLocation: Boolean = FullscreenAdRepo.canShowAtLocation(location)

    /**
     * Controls whether the ad is being shown.
     */
    var showDialog: MutableState<Boolean> = mutableStateOf(canShowAtLocation && url != null)

    /**
     * The timestamp (epoch millis) for when the ad was first shown.
     * Will be -1 if the ad is not yet shown.
     */
    private var timeFirstShown: Long = -1

    /**
     * The current UI element location.
     */
    private val locationName: String = FullscreenAdRepo.getLocationNameFromInt(location)

    /**
     * Truncates toward zero, so a display of 1999 ms reports 1 second and anything under 1000 ms
     * reports 0.
     */
    private fun getTimeDifferenceInSeconds(laterMillis: Long, earlierMillis: Long): Long {
        return TimeUnit.MILLISECONDS.toSeconds(laterMillis - earlierMillis)
    }

    /**
     * Handle an ad link being tapped.
     */
    fun onAdLinkTapped(tappedLink: String?) {
        // Return early if `timeFirstShown` has not yet been set
        if (url == null || tappedLink == null || timeFirstShown == -1L) {
            // A tap that arrives before onAdShow has set timeFirstShown has no start time, so no
            // display time could be computed and nothing is logged.
            return
        }

        // Log the event
        val timeShown = getTimeDifferenceInSeconds(System.currentTimeMillis(), timeFirstShown)
        // timeShown counts from the latest onAdShow call, because each call resets timeFirstShown.
        FullscreenAdLogging.onAdClicked(url, locationName, timeShown, tappedLink)
    }

    /**
     * Should be called when the ad becomes visible to the user.
     */
    fun onAdShow() {
        // Set the timestamp
        timeFirstShown = System.currentTimeMillis()

        // Log the event
        url?.let { FullscreenAdLogging.onAdShow(it, locationName) }
    }

    /**
     * Handle the ad becoming hidden (usually by being cancelled by the user).
     */
    fun onDismiss(userInitiated: Boolean = false) {
        // Update the UI state
        showDialog.value = false

        // Update the ad record with the last shown time
        ad?.let { adInstance ->
            val location = location
            // A null data store or managed context skips the record update, and the dismissal is
            // still logged below.
            val dataStore = adInstance.parent

            dataStore
                ?.GetManagedDataContext()
                ?.let {
                    // The second string of the mapping pair names the details-table column that
                    // holds the ad's object id.
                    val adIuidString = dataStore.GetMappingTableStringsForTables(FullscreenAd.TableName(), FullscreenAdDetailsRecord.TableName()).secondarySortColumn

                    // Matches the details row for both this ad and this location, so each location
                    // keeps its own record.
                    val where = WhereClause().apply {
                        addParamCondition(adIuidString, adInstance.GetObjectId(), " == ")
                        addParamCondition("location", location.toLong(), " == ")
                    }

                    // If several rows match, only the first is updated; if none match, nothing is
                    // saved.
                    SelectQuery(FullscreenAdDetailsRecord.TableName()).apply {
                        whereClause = where
                    }.let { query ->
                        it.queryIuids(query, false)
                            .takeIf { result -> result.items.size > 0 }
                            ?.let { result ->
                                FullscreenAdDetailsRecord((result.getItem(0L) as LongValue).value, dataStore)
                            }
                    }
                }?.also { record ->
                    record.putInt64AtColumnNamed("last_shown", otDevice.getInstance().currentTime)
                    // Save runs only when a matching record was found.
                    record.Save()
                }
        }

        // Only log the user-initiated dismissals
        if (!userInitiated) {
            // Programmatic dismissals still hide the dialog and update the record above, but are
            // not logged.
            return
        }

        // Return early if `url` or `timeFirstShown` have not yet been set
        if (url == null || timeFirstShown == -1L) {
            // Skips logging if the ad was never shown.
            return
        }

        // Log the event
        val timeShown = getTimeDifferenceInSeconds(System.currentTimeMillis(), timeFirstShown)
        FullscreenAdLogging.onAdDismiss(url, locationName, timeShown)
    }
}
