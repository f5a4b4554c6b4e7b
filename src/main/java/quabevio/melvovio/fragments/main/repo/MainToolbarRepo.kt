/*
 * Stores the main toolbar's lock and visibility state in a preferences DataStore and exposes it,
 * with study-center and ribbon state, as flows. Setters that depend on current state read it with
 * first() and then edit, and visibility writes are skipped while the toolbar is locked. The
 * JavaCompat methods launch the same edits on a new MainScope and return at once, so callers
 * cannot wait for the write. Ribbon toggling and verse labels go through BibleWebViewRepo, while
 * the companion reads older SharedPreferences keys and declares message classes.
 */
package quabevio.melvovio.fragments.main.repo

import android.annotation.SuppressLint
import android.content.Context

import androidx.datastore.preferences.core.edit
import androidx.preference.PreferenceManager

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.dataStore.QuabeVioDataStore
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

class MainToolbarRepo : IMainToolbarRepo {

    /**
     * Built from the application instance, so that instance must exist before this repo is
     * constructed.
     */
    private val dataStore = QuabeVioDataStore(QuabeVioApplication.getInstance())

    // region setters and toggles

    override suspend fun toggleToolbarLocked() {
        // The lock value is read in a separate step before the edit and then inverted, so a stored
        // or defaulted false is written as true.
        val state = isToolbarLocked().first()
        dataStore.dataStore.edit { prefs ->
            prefs[QuabeVioDataStore.TOOLBAR_LOCKED] = !state
        }
    }

    override suspend fun setToolbarLocked(newValue:Boolean){
        dataStore.dataStore.edit { prefs ->
            prefs[QuabeVioDataStore.TOOLBAR_LOCKED] = newValue
        }
    }

    @SuppressLint("RestrictedApi")
    fun setToolbarLockedJavaCompat(newValue:Boolean){
        MainScope().launch {
            dataStore.dataStore.edit { prefs ->
                prefs[QuabeVioDataStore.TOOLBAR_LOCKED] = newValue
            }
        }
    }

    override suspend fun toggleToolbarVisibility() {
        val visible = getToolbarVisibility().first()
        val locked = isToolbarLocked().first()
        // While locked, visibility is always written as true. For example, locked=true and
        // visible=false gives true, while unlocked and visible=true gives false.
        dataStore.dataStore.edit { prefs ->
            prefs[QuabeVioDataStore.TOOLBAR_VISIBLE] = locked || !visible
        }
    }

    @SuppressLint("RestrictedApi")
    fun javaCompatToggleToolbarVisibility(){
        MainScope().launch {
            toggleToolbarVisibility()
        }
    }

    override suspend fun setToolbarVisibility(newValue:Boolean){
        // The flow defaults an unset lock to false, so a missing key counts as unlocked. Only an
        // explicit false passes the check below.
        val isLocked = isToolbarLocked().firstOrNull()
        if(isLocked == false) {
            dataStore.dataStore.edit { prefs ->
                prefs[QuabeVioDataStore.TOOLBAR_VISIBLE] = newValue
            }
        }
    }

    @SuppressLint("RestrictedApi")
    fun setToolbarVisibilityJavaCompat(newValue: Boolean){
        MainScope().launch {
            val isLocked = isToolbarLocked().firstOrNull()
            // The lock is checked here and again inside setToolbarVisibility, so the write happens
            // only if both reads see it unlocked.
            if(isLocked == false) {
                setToolbarVisibility(newValue)
            }
        }
    }

    override suspend fun toggleRibbonState() {
        // Runs on the IO dispatcher. Any Throwable is only logged, so callers never see a failed
        // toggle.
        withContext(Dispatchers.IO) {
            try {
                BibleWebViewRepo.toggleRibbon()
            } catch (e: Throwable) {
                CrashlyticsDelegate.logException(e)
            }
        }
    }

    // endregion

    // region flows
    override fun getToolbarVisibility(): Flow<Boolean> {
        // An unset key defaults to visible (true).
        return dataStore.dataStore.data.map { prefs ->
            prefs[QuabeVioDataStore.TOOLBAR_VISIBLE] ?: true
        }
    }

    override fun isStudyCenterOpen(): Flow<Boolean> {
        return dataStore.dataStore.data.map { prefs ->
            prefs[QuabeVioDataStore.SPLIT_WINDOW_OPEN] ?: false
        }
    }

    override fun isToolbarLocked(): Flow<Boolean> {
        return dataStore.dataStore.data.map { prefs ->
            prefs[QuabeVioDataStore.TOOLBAR_LOCKED] ?: false
        }
    }

    override fun isRibbonActive(): Flow<Boolean> {
        // Emits hasRibbon for each new value of mainWebViewData.
        return BibleWebViewRepo.mainWebViewData.map {
            it.hasRibbon
        }
    }

    override fun currentVerseChooserLabel(windowId: Int): Flow<String> {
        return callbackFlow {
            // The child coroutine uses the callbackFlow's context, so cancelling the collector
            // also stops this collection.
            CoroutineScope(this.coroutineContext).launch(Dispatchers.IO) {
                BibleWebViewRepo.mainWebViewData.collectLatest { webviewData ->
                    if (webviewData.verseLocationWebViewData != null) {
                        // Only window id 1 receives labels. Any other id produces a flow that
                        // never emits.
                        if (windowId == 1) {
                            trySend(webviewData.verseLocationWebViewData!!.getVerseAsText())
                        }
                    }
                }
            }
            // Keeps the channel open until the collector cancels.
            awaitClose()
        }

    }

    // endregion

    companion object {
        // region deprecated

        val TOOLBAR_LOCK_KEY = "toolbar_lock"
        val TOOLBAR_VISIBLE_KEY = "TOOLBAR_VISIBLE"
        // endregion

        // region deprecated shared prefs
        fun GetDeprecatedToolbarLocked(context: Context): Boolean {
            val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
            // Returns false when the key is absent.
            return sharedPrefs?.getBoolean(TOOLBAR_LOCK_KEY, false) ?: false
        }

        fun GetDeprecatedToolbarVisibility(context: Context): Boolean {
            val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
            // Returns true when the key is absent, matching the DataStore default.
            return sharedPrefs?.getBoolean(TOOLBAR_VISIBLE_KEY, true) ?: true
        }

        // endregion

        // region messaging

        class SetRibbonStateMain(var show:Boolean)
        class CloseToolbar()
        class UpdateVerseChooserText(var text: String)
        class CloseToolbarAndStudyBar

        // endregion
    }

}
