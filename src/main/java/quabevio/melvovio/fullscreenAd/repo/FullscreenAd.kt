/*
 * Decides whether a fullscreen ad may be shown for a numeric location, and keeps in-memory
 * per-location show flags. getAdForLocation runs its checks in a fixed order: a settings gate,
 * then a once-per-day gate on the newest last_shown across the whole ad table, then a query for
 * this location's ads sorted by priority. It then scans that list and returns the first ad that
 * qualifies, wrapped in an AdReference. The canShowLocations map is separate from that query path
 * and is read and written only through canShowAtLocation, setCanShowAtLocation and
 * cleanupExitingStore.
 */
package quabevio.melvovio.fullscreenAd.repo

import java.util.Calendar
import org.apache.commons.lang3.StringUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.AdReference
import unnamed.AdRecord
import unnamed.AnnotationSearchResult
import unnamed.AppContext
import unnamed.AppSession
import unnamed.CalendarDate
import unnamed.DatabaseRecord
import unnamed.OtString
import unnamed.FilterOptions
import unnamed.QueryFilter
import unnamed.QueryParams

object FullscreenAd {

    /**
     * A single map shared by every caller of this object, seeded only with keys 1, 16 and 17.
     */
    private val canShowLocations: MutableMap<Int,Boolean> = initializeCanShowLocations()

    // every known ad location starts out allowed
    private fun initializeCanShowLocations(): MutableMap<Int,Boolean> = mutableMapOf<Int, Boolean>().apply {
        this[1] = true
        this[16] = true
        this[17] = true
    }


    /**
     * Runs the full getAdForLocation path, so it costs the same queries and obeys the same daily
     * gate; it is true exactly when that call returns non-null.
     */
    fun anyAdToShowForLocation(location: Int): Boolean {
        return getAdForLocation(location)?.let {
            return true
        } ?: false
    }

    /**
     * Locations never seeded or set read as false, not true.
     */
    fun canShowAtLocation(location: Int): Boolean {
        return this.canShowLocations[location] ?: false
    }

    /**
     * Re-enables only location 16, which getLocationNameFromInt names "store".
     */
    fun cleanupExitingStore() {
        canShowLocations[16] = true
    }

    /**
     * Returns at once and starts a new scope on each call, so the caller cannot wait for or cancel
     * the feed refresh.
     */
    fun fetchAndProcessFeed() {
        CoroutineScope(Dispatchers.IO).launch {
            AppContext.getInstance().fetchAndProcessAdsFeed()
        }
    }

    fun getAdForLocation(location: Int): AdReference? {
        // no ads while setting 1369 is on
        if (AppSession.getSettings().getBoolean(1369, false)) {
            return null
        }
        //only show once per day if we haven't shown yet today, don't show at all if we already showed today
        AppContext.getInstance().GetManagedDataContext()?.let { context ->
            /*
             query for the max(last_shown) from the ads table
             if max(last_shown) is today, then return null as we've already shown something today and there is no need to check any further.
             */
            QueryParams(AdRecord.TableName()).apply {
                // The aggregate yields one row holding the most recent show time across all ads,
                // whatever their location.
                setRawQuery(OtString.format("SELECT MAX(%1\$s) FROM %2\$s", "last_shown", AdRecord.TableName().name), null)
            }.let { params ->
                context.query(params, false)
            }.apply{
                // If no row comes back, the daily gate is skipped and the per-location scan still
                // runs.
                if (items.size > 0) {
                    (getItem(0L) as AnnotationSearchResult).let { maxResult ->
                        CalendarDate(maxResult.value, 2).let { calDate ->
                            if (CalendarDate.isSameDay(Calendar.getInstance(), calDate.calendar)) {
                                //we have shown something today, and we want to show an ad at most one time per day
                                //so return null
                                return null
                            }
                        }
                    }
                }
            }
        }

        // Stays null when there is no managed data context, so the scan below is skipped and the
        // method returns null.
        val sortedAds: FilterOptions? = AppContext.getInstance().GetManagedDataContext()?.let { context ->
            QueryFilter().apply {
                // Only rows whose location equals the request are fetched, in ascending priority,
                // so the lowest priority value that qualifies wins.
                addCondition(location, "location", " == ")
            }.let { filter ->
                arrayOf(String.format("%1\$s ASC", "priority")).let { sortFields ->
                    QueryParams(AdRecord.TableName()).apply {
                        where = filter
                        setSortOrder(sortFields)
                    }
                }.let { params ->
                    context.query(params, false)
                }.let { results ->
                    FilterOptions(results.items.size, 1).apply {
                        // Copies the results into FilterOptions in query order, which keeps the
                        // priority sort for the scan.
                        for (resultIndex in 0 until results.items.size) {
                            (results.getItem(resultIndex.toLong()) as AnnotationSearchResult).let { result ->
                                add(AdRecord(result.value, AppContext.getInstance()))
                            }
                        }
                    }
                }
            }
        }

        // Looks up once, before the loop, the column on an ad row that holds the id used to build
        // the AdReference.
        val adRefRefCol = AppContext.getInstance().GetMappingTableStringsForTables(AdReference.TableName(), AdRecord.TableName()).secondColumn

        sortedAds?.let { sortedAdsNotNull ->
            for (adIndex in 0 until sortedAdsNotNull.items.size) {
                val ad: DatabaseRecord = sortedAdsNotNull.getItem(adIndex) as AdRecord
                // The end date is compared in milliseconds with now, and the test is strict, so an
                // ad ending at exactly this millisecond still passes.
                ad.getInt64AtColumnNamed("end_valid_date").let { endValidDateIms ->
                    CalendarDate().let { currentDate ->

                        if (currentDate.getMillis() > endValidDateIms) {
                            // This exits only the CalendarDate lambda, so the loop moves on to the
                            // next ad.
                            return@let
                        }

                        // Location 1 ads are skipped whenever the device calendar says it is
                        // Sunday.
                        if (ad.getInt64AtColumnNamed("location").toInt() == 1 && currentDate.calendar[Calendar.DAY_OF_WEEK] == Calendar.SUNDAY) {
                            // if dayOfWeek is Sunday then we do not show an ad at app startup
                            return@let
                        }

                        // A last_shown of 0 means the ad was never shown, and it is returned
                        // whatever its frequency. For example, a never-shown "once" ad with
                        // priority 1 wins immediately.
                        ad.getInt64AtColumnNamed("last_shown").let { lastShownIms ->
                            if (lastShownIms == 0L) {
                                return AdReference(
                                    ad.getInt64AtColumnNamed(adRefRefCol),
                                    AppContext.getInstance()
                                )
                            }
                            // A null frequency skips this ad.
                            ad.getStringAtColumnNamed("frequency")?.let { frequencyDbStr ->

                                val frequency = frequencyDbStr.text

                                // Reaching here means last_shown is non-zero, so a shown "once" ad
                                // is skipped. Any frequency other than "once" or "daily" is also
                                // skipped once the ad has been shown.
                                if (frequency == "once" || StringUtils.equals(
                                        frequency,
                                        "once"
                                    )
                                ) {
                                    // if already shown, then do not show this ad again
                                    return@let
                                }

                                // A "daily" ad qualifies again once daysSince from its last show
                                // reports at least 1. Otherwise the scan continues with the next
                                // ad.
                                if (frequency == "daily" || StringUtils.equals(
                                        frequency,
                                        "daily"
                                    )
                                ) {
                                    // if at least a day has passed since last shown, show this ad!
                                    if (currentDate.daysSince(CalendarDate(lastShownIms, 2)) >= 1) {
                                        return AdReference(
                                            ad.getInt64AtColumnNamed(adRefRefCol),
                                            AppContext.getInstance()
                                        )
                                    }
                                    return@let
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when no ad passes every check.
        return null
    }

    /**
     * Only 1 and 16 have names. 0 and every other value give "unknown".
     */
    fun getLocationNameFromInt(location:Int):String {
        var locationName = "unknown"
        when (location) {
            1 -> {
                locationName = "startup"
            }

            0 -> {

            }

            16 -> {
                locationName = "store"
            }
        }
        return locationName
    }

    fun setCanShowAtLocation(location: Int, show:Boolean) {
        this.canShowLocations[location] = show
    }
}
