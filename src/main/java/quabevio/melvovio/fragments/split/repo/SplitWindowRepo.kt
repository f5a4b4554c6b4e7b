/*
 * Stores split-window state in a Preferences DataStore and reads it back as a Flow of
 * SplitWindowDataModel. That state is the selected tab, the open flag, a last position for each
 * orientation and a parallel-reading flag. Writers are suspend edits. The JavaCompat variants
 * launch them on a new MainScope coroutine on Dispatchers.IO, so callers that cannot suspend can
 * start a write without waiting for it. Separately, a companion-level shared flow carries
 * note-open and pop-to-root events, and every instance shares it.
 */
package quabevio.melvovio.fragments.split.repo

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.dataStore.QuabeVioDataStore
import quabevio.melvovio.dataStore.QuabeVioDataStore.Companion.SPLIT_WINDOW_LAST_POSITION_LANDSCAPE
import quabevio.melvovio.dataStore.QuabeVioDataStore.Companion.SPLIT_WINDOW_LAST_POSITION_PORTRAIT
import quabevio.melvovio.dataStore.QuabeVioDataStore.Companion.SPLIT_WINDOW_OPEN
import quabevio.melvovio.dataStore.QuabeVioDataStore.Companion.SPLIT_WINDOW_PARALLEL_USER_WAS_READING_LAST
import quabevio.melvovio.dataStore.QuabeVioDataStore.Companion.SPLIT_WINDOW_TAB
import quabevio.melvovio.fragments.split.events.OpenNoteInSplit
import quabevio.melvovio.fragments.split.events.PopToRootForSplitWebViewTab
import quabevio.melvovio.fragments.split.models.SplitWindowDataModel
import quabevio.melvovio.fragments.split.models.SplitWindowTabsEnum

import core.otFoundation.analytics.AnalyticsParam

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class SplitWindowRepo {

    /**
     * Each SplitWindowRepo builds its own QuabeVioDataStore from the application instance and
     * reads its dataStore.
     */
    private val dataStore: DataStore<Preferences> = QuabeVioDataStore(QuabeVioApplication.getInstance()).dataStore

    //helper methods that allow Java classes to update preferences
    fun setSplitWindowTabJavaCompat(tab: SplitWindowTabsEnum) {
        // Each call creates its own MainScope and returns at once, so the stored value may not
        // have changed yet when the caller continues.
        MainScope().launch(Dispatchers.IO) {
            updateSplitWindowTab(tab)
        }
    }

    fun closeSplitWindowJavaCompat() {
        MainScope().launch(Dispatchers.IO) {
            updateSplitWindowOpen(false)
        }
    }

    fun openSplitWindowJavaCompat(source: String) {
        MainScope().launch(Dispatchers.IO) {
            updateSplitWindowOpen(true, source)
        }
    }

    /**
     * Missing keys fall back to defaults: the tab to RESOURCE_GUIDE's id, open to false, and both
     * positions to -1f. A position of -1f therefore means nothing was stored for that orientation.
     */
    fun getSplitWindowData(): Flow<SplitWindowDataModel> {
        return dataStore.data.map { prefs ->
            val tabId = prefs[SPLIT_WINDOW_TAB] ?: SplitWindowTabsEnum.RESOURCE_GUIDE.id
            SplitWindowDataModel(
                tab = SplitWindowTabsEnum.getTabFromId(tabId),
                isOpen = prefs[SPLIT_WINDOW_OPEN] ?: false,
                lastPositionPortrait = prefs[SPLIT_WINDOW_LAST_POSITION_PORTRAIT]?: -1f,
                lastPositionLandscape = prefs[SPLIT_WINDOW_LAST_POSITION_LANDSCAPE]?: -1f
            )
        }
    }

    suspend fun updateSplitWindowTab(tab: SplitWindowTabsEnum) {
        dataStore.edit { preferences ->
            preferences[SPLIT_WINDOW_TAB] = tab.id
        }
    }

    suspend fun updateSplitWindowOpen(isOpen: Boolean, source: String? = null) {
        if (isOpen){
           // The current tab is read from the first emission before the open flag is written, so
           // the event records whichever tab was stored at that moment. A null source is logged as
           // "unknown".
           AnalyticsDelegate.logEvent("study_center", "open", params = arrayOf(AnalyticsParam("tab", "${getSplitWindowData().first().tab.analyticsName}"), AnalyticsParam("source", source ?:"unknown")))
        }
        dataStore.edit { preferences ->
            preferences[SPLIT_WINDOW_OPEN] = isOpen
        }
    }

    /**
     * Portrait and landscape positions use separate keys, so updating one leaves the other
     * unchanged.
     */
    suspend fun updateLastPositionPortrait(newPosition: Float) {
        dataStore.edit { preferences ->
            preferences[SPLIT_WINDOW_LAST_POSITION_PORTRAIT] = newPosition
        }
    }

    suspend fun updateLastPositionLandscape(newPosition: Float){
        dataStore.edit { preferences ->
            preferences[SPLIT_WINDOW_LAST_POSITION_LANDSCAPE] = newPosition
        }
    }

    /**
     * Only one snapshot is taken. A missing key or a flow that ends without emitting both give
     * false.
     */
    suspend fun getParallelUserWasReadingLast(): Boolean{
        return dataStore.data.map { preferences ->
            preferences[SPLIT_WINDOW_PARALLEL_USER_WAS_READING_LAST]
        }.firstOrNull() ?: false
    }

    suspend fun setParallelUserWasReadingLast(wasReading: Boolean){
        dataStore.edit { preferences ->
            preferences[SPLIT_WINDOW_PARALLEL_USER_WAS_READING_LAST] = wasReading
        }
    }

    fun openNoteInSplit(annotationId: Long){
        // tryEmit does not suspend. Because the bus replays one value, a collector that subscribes
        // later still receives the latest event.
        _splitEventBus.tryEmit(OpenNoteInSplit(annotationId))
    }

    fun popToRootForWindowId(popToRoot: PopToRootForSplitWebViewTab) {
        _splitEventBus.tryEmit(popToRoot)
    }

    companion object{

        /**
         * Kept in the companion so that every SplitWindowRepo instance emits to and reads from the
         * same bus. It is typed Any, so collectors must check each event's type.
         */
        private val _splitEventBus = MutableSharedFlow<Any>(replay = 1)
        val splitEventBus: SharedFlow<Any> = _splitEventBus.asSharedFlow()

        /**
         * A plain mutable flag shared by all instances. It lives only in memory and starts as
         * false in each process.
         */
        var haveCheckedUserPreviousParallelReading = false
    }
}
