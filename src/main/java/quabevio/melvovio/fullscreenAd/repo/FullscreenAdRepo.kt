/*
 * Chooses the fullscreen ad to show at a numeric location and tracks whether the ad feed has
 * loaded and which locations may show an ad. fetchAndProcessFeed starts a store ad load and emits
 * true when that load calls onFetchComplete, or emits true at once if a load has already
 * completed. getAdForLocation queries the managed data context: it returns null when a setting is
 * on or any ad was last shown today. Otherwise it scans that location's records in ascending
 * priority and returns the first eligible ad. canShowLocations is an in-memory map that starts
 * with locations 1, 16 and 17 set to true.
 */
package quabevio.melvovio.fullscreenAd.repo

import java.util.Calendar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

import org.apache.commons.lang3.StringUtils

import unnamed.CalendarDate
import unnamed.ElementList
import unnamed.FullscreenAd
import unnamed.FullscreenAdDetailsRecord
import unnamed.LongValue
import unnamed.OtString
import unnamed.SelectQuery
import unnamed.SettingsManager
import unnamed.StoreManager
import unnamed.WhereClause

object FullscreenAdRepo {

    /**
     * Locations missing from this map read as false in canShowAtLocation.
     */
    private val canShowLocations = mutableMapOf<Int, Boolean>(
        1 to true,
        16 to true,
        17 to true
    )
    /**
     * Once this is set it is never cleared, so later calls to fetchAndProcessFeed skip the load.
     */
    private var fetchCompleted = false

    fun fetchAndProcessFeed(): Flow<Boolean> = callbackFlow {

        // The new scope shares the producer's Job, so cancelling the collector also cancels this
        // IO job.
        CoroutineScope(coroutineContext).launch(Dispatchers.IO) {
            if (fetchCompleted) {
                trySend(true)
            } else

                // the feed is reported as processed whatever the load result is
                StoreManager.getInstance()
                    .loadAds(FullscreenAdFeedCallback(this@callbackFlow))
        }

        // Nothing closes the channel, so the collector must cancel or take the first value.
        awaitClose { }
    }

    /**
     * The end of a feed load started by fetchAndProcessFeed; FullscreenAdFeedCallback calls it
     * with the flow's producer scope.
     */
    fun onFetchComplete(scope: ProducerScope<Boolean>, result: Boolean?) {
        // The result is ignored, and the flow always receives true.
        scope.trySend(true)
        fetchCompleted = true
    }

    fun getAdForLocation(location: Int): FullscreenAd? {
        // no fullscreen ads while this setting is on
        if (SettingsManager.getInstance().readBool(1369, false))
            return null

        // at most one fullscreen ad per day
        if (StoreManager.getInstance().GetManagedDataContext()?.let {
                // MAX runs over every record, whatever its location, so one ad shown today blocks
                // every location.
                val query = SelectQuery(FullscreenAdDetailsRecord.TableName()).apply {
                    setCustomSql(
                        OtString.format(
                            "SELECT MAX(%1\$s) FROM %2\$s",
                            "last_shown",
                            FullscreenAdDetailsRecord.TableName().value
                        ), null
                    )
                }

                // An empty result or a missing data context lets the lookup continue, and the
                // comparison with true also covers a null from let.
                it.queryIuids(query, false).let {
                    if (it.items.size > 0) {
                        with(it.getItem(0) as LongValue) {
                            CalendarDate(value, 2).let { date ->
                                CalendarDate.isSameDay(
                                    Calendar.getInstance(),
                                    date.calendar
                                )
                            }
                        }
                    } else
                        false
                }
            } == true)
            return null

        val records = StoreManager.getInstance().GetManagedDataContext()?.let { context ->
            val whereClause = WhereClause().apply {
                addParamCondition(
                    "location",
                    location.toLong(),
                    " == "
                )
            }
            val query = SelectQuery(FullscreenAdDetailsRecord.TableName()).apply {
                this.whereClause = whereClause
                // Because the order is ascending, the first eligible record in the loop below
                // wins.
                setOrderTerms(String.format("%1\$s ASC", "priority"))
            }
            context.queryIuids(query, false)
        }?.let {
            ElementList(it.items.size).apply {
                // When the list is empty, the range 0..-1 is empty and the loop does not run.
                for (i in 0..it.items.size.minus(1)) {
                    with((it.getItem(i.toLong()) as LongValue).value) {
                        add(FullscreenAdDetailsRecord(this, StoreManager.getInstance()))
                    }
                }
            }
        }

        val columnName = StoreManager.getInstance()
            .GetMappingTableStringsForTables(FullscreenAd.TableName(), FullscreenAdDetailsRecord.TableName()).secondarySortColumn

        // The value is null only when there is no managed data context.
        if (records == null)
            return null

        for (i in 0..records.items.size.minus(1)) {
            val record = records.getItem(i.toLong()) as FullscreenAdDetailsRecord
            val endValidDate = record.getInt64AtColumnNamed("end_valid_date")
            val now = CalendarDate()
            // A record is skipped once the current Unix seconds pass its end_valid_date.
            if (now.toUnixSeconds() > endValidDate)
                continue

            // Records for location 1 are skipped only on Sunday, because only Sunday maps to 1. On
            // Monday, for example, the mask is 2 and the check passes.
            if (record.getInt64AtColumnNamed("location").toInt() == 1) {
                // day of week as a bit mask, Sunday being 1
                val dayMask = when (now.calendar.get(Calendar.DAY_OF_WEEK)) {
                    Calendar.SUNDAY -> 1
                    Calendar.MONDAY -> 2
                    Calendar.TUESDAY -> 4
                    Calendar.WEDNESDAY -> 8
                    Calendar.THURSDAY -> 16
                    Calendar.FRIDAY -> 32
                    else -> 64
                }
                if (dayMask == 1)
                    continue
            }

            val lastShown = record.getInt64AtColumnNamed("last_shown")
            // A record that has never been shown is returned at once, whatever its frequency.
            if (lastShown == 0L)
                return FullscreenAd(record.getInt64AtColumnNamed(columnName), StoreManager.getInstance())

            val frequency = record.getStringAtColumnNamed("frequency")?.value
            if ((frequency == "once" || StringUtils.equals(frequency, "once")) && lastShown != 0L)
                continue
            // A "daily" record is chosen after at least one day has passed. A "daily" record shown
            // too recently, or any other frequency, falls through to the next record.
            if ((frequency == "daily" || StringUtils.equals(frequency, "daily")) &&
                now.daysSince(CalendarDate(lastShown, 2)) >= 1
            )
                return FullscreenAd(record.getInt64AtColumnNamed(columnName), StoreManager.getInstance())
        }
        return null
    }

    fun canShowAtLocation(location: Int): Boolean {
        // Unknown locations give false.
        return canShowLocations.get(location) ?: false
    }

    fun setCanShowAtLocation(location: Int, show: Boolean) {
        canShowLocations.put(location, show)
    }

    /**
     * This runs the full getAdForLocation lookup, including its database queries.
     */
    fun anyAdToShowForLocation(location: Int): Boolean {
        return getAdForLocation(location)?.let {
            return true
        } ?: false
    }

    fun cleanupExitingStore() {
        // Sets the store location's flag back to true.
        canShowLocations.put(16, true)
    }

    /**
     * Maps a location number to the name used in logging, and unlisted numbers map to "unknown".
     */
    fun getLocationNameFromInt(location: Int) =
        when (location) {
            1 -> "startup"
            16 -> "store"
            else -> "unknown"
        }
}
