/*
 * Reads and writes the annotation screens' settings in the app's preferences DataStore. Each
 * getter builds a new Flow that maps the DataStore's data to one key, using a default when the key
 * is unset. Each setter is a suspend function that writes one key through edit. The toggle helper
 * lets callers without coroutines flip the toolbar setting.
 */
package quabevio.melvovio.fragments.annotations.repo

import androidx.datastore.preferences.core.edit
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.dataStore.QuabeVioDataStore
import quabevio.melvovio.dataStore.quabeVioDataStore
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationOverviewTabsEnum
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Annotation module preferences.
 * Stored in the app's QuabeVioDataStore.
 */
object AnnotationPreferences {

    // Overview tabs
    fun getAnnotationOverviewTabsEnum(): Flow<AnnotationOverviewTabsEnum> {
        val context = QuabeVioApplication.getInstance()
        return context.quabeVioDataStore.data.map { prefs ->
            val newEnum = prefs[QuabeVioDataStore.ANNOTATION_OVERVIEW_SORT_TAB]
            // An unset key is passed as -1, so the enum's index lookup decides which tab that
            // yields.
            AnnotationOverviewTabsEnum.getAnnotationOverviewTabForTabIndex(newEnum ?: -1)
        }
    }

    // OT command toolbar
    val oTCommandHideGrayedOutToolbar: Flow<Boolean>
        get() {
            val context = QuabeVioApplication.getInstance()
            return context.quabeVioDataStore.data.map { prefs ->
                prefs[QuabeVioDataStore.ANNOTATION_OT_COMMAND_HIDE_GRAYED_OUT_TOOLBAR] ?: false
            }
        }

    fun javaCompatToggleGrayedOutToolbar(callback: (Boolean) -> Unit) {
        MainScope().launch {
            // firstOrNull takes one snapshot, so this reads the stored value once rather than
            // observing it.
            val currentValue = oTCommandHideGrayedOutToolbar.firstOrNull()
            // If the flow completes without emitting, the callback is not invoked and nothing is
            // written.
            if (currentValue != null) {
                val newValue = !currentValue
                // The callback runs on the main dispatcher before the write starts, so it sees the
                // new value before it is stored. For example, stored false means the callback gets
                // true, then true is saved.
                callback.invoke(newValue)
                setOTCommandHideGrayedOutToolbar(newValue)
            }
        }
    }

    // Purchase enhanced notes
    val purchaseEnhancedNotesPopupShown: Flow<Boolean>
        get() {
            val context = QuabeVioApplication.getInstance()
            return context.quabeVioDataStore.data.map { prefs ->
                prefs[QuabeVioDataStore.ANNOTATION_PURCHASE_ENHANCED_NOTES_POPUP_SHOWN] ?: false
            }
        }

    // Sort direction
    val sortAscending: Flow<Boolean>
        get() {
            val context = QuabeVioApplication.getInstance()
            // Unset means descending, since the default here is false.
            return context.quabeVioDataStore.data.map { prefs ->
                prefs[QuabeVioDataStore.ANNOTATION_OVERVIEW_SORT_ASCENDING] ?: false
            }
        }

    // Setters
    suspend fun setAnnotationOverviewTabsEnum(tab: AnnotationOverviewTabsEnum) {
        val context = QuabeVioApplication.getInstance()
        // Stores the tab's tabIndex, the same integer that the getter maps back to an enum.
        context.quabeVioDataStore.edit { prefs -> prefs[QuabeVioDataStore.ANNOTATION_OVERVIEW_SORT_TAB] = tab.tabIndex }
    }

    suspend fun setOTCommandHideGrayedOutToolbar(hideToolbar: Boolean) {
        val context = QuabeVioApplication.getInstance()
        context.quabeVioDataStore.edit { prefs -> prefs[QuabeVioDataStore.ANNOTATION_OT_COMMAND_HIDE_GRAYED_OUT_TOOLBAR] = hideToolbar }
    }

    suspend fun setPurchaseEnhancedNotesPopupShown(popupShown: Boolean) {
        val context = QuabeVioApplication.getInstance()
        context.quabeVioDataStore.edit { prefs -> prefs[QuabeVioDataStore.ANNOTATION_PURCHASE_ENHANCED_NOTES_POPUP_SHOWN] = popupShown }
    }

    suspend fun setSortAscending(ascending: Boolean) {
        val context = QuabeVioApplication.getInstance()
        context.quabeVioDataStore.edit { prefs -> prefs[QuabeVioDataStore.ANNOTATION_OVERVIEW_SORT_ASCENDING] = ascending }
    }
}
