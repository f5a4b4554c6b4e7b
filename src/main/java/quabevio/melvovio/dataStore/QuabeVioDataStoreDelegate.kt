/*
 * Creates the app's Preferences DataStore as a Context extension and, on first use, copies
 * selected old SharedPreferences entries into it. The JvmName annotation makes Java see this
 * file's top-level members on a class named QuabeVioDataStoreKt.
 */
@file:JvmName("QuabeVioDataStoreKt")

package quabevio.melvovio.dataStore

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import androidx.preference.PreferenceManager

/**
 * This is the file name of the store, so changing it would open a different, empty store.
 */
private const val BIBLE_READER_PREFERENCES_NAME = "bible_reader_preferences"

/**
 * The migrations built from the Context complete before the first read or write, so callers never
 * see data from before the migration.
 */
val Context.quabeVioDataStore: DataStore<Preferences> by preferencesDataStore(
    name = BIBLE_READER_PREFERENCES_NAME,
    produceMigrations = ::sharedPreferencesMigration
)

/** Old android preferences saved with android SharedPreferences.
 *  Put any previously saved preferences that need migration here
 * */
private fun sharedPreferencesMigration(
    context: Context
): List<DataMigration<Preferences>> {
    // There are two sources, the default SharedPreferences and the window_link_button_prefs file.
    // Each migration copies only the listed keys that are present and then removes them from the
    // old preferences, so a later launch finds nothing left to copy.
    return listOf(

        SharedPreferencesMigration(
            { PreferenceManager.getDefaultSharedPreferences(context) },
            setOf(
                QuabeVioDataStore.POST_NOTIFICATIONS_PERMISSION_DIALOG_ALREADY_SHOWN.name,
                QuabeVioDataStore.INTERESTS_DAY_FIRST_SHOWN.name,
                QuabeVioDataStore.INTERESTS_LAST_SHOWN_DAY.name,
                QuabeVioDataStore.HAS_GATHERED_INTERESTS.name,
                QuabeVioDataStore.INTERESTS_MAYBE_LATER_SELECTED.name,
                QuabeVioDataStore.FIRST_RUN_COMPLETED.name,
                QuabeVioDataStore.LOOKUP_SHOW_TUTORIAL.name,
                QuabeVioDataStore.ANNOTATION_PURCHASE_ENHANCED_NOTES_POPUP_SHOWN.name,
                QuabeVioDataStore.ANNOTATION_OT_COMMAND_HIDE_GRAYED_OUT_TOOLBAR.name,
                QuabeVioDataStore.ANNOTATION_OVERVIEW_SORT_ASCENDING.name,
                QuabeVioDataStore.ANNOTATION_OVERVIEW_SORT_TAB.name,
                QuabeVioDataStore.STUDY_BIBLE_TUTORIALS_SHOWN.name
            )
        ),

        SharedPreferencesMigration(
            context,
            "window_link_button_prefs",
            setOf(
                QuabeVioDataStore.WINDOW_LINK_HAS_SHOWN_BREAK_LINK_TUTORIAL.name,
                QuabeVioDataStore.WINDOW_LINK_HAS_SHOWN_RELINK_TUTORIAL.name,
                QuabeVioDataStore.WINDOW_LINK_PARALLEL_ENABLED.name,
                QuabeVioDataStore.WINDOW_LINK_RESOURCE_GUIDE_ENABLED.name
            )
        )
    )
}
