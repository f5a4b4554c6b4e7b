/*
 * Names every preference the app keeps in one Preferences DataStore and gives callers that store
 * through a small wrapper. Callers read or edit the DataStore returned by dataStore using the
 * typed keys in the companion object. The migration list beside the delegate refers to some of
 * these same keys by their string names.
 */
package quabevio.melvovio.dataStore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

/**
 * Holds only the Context and keeps no values itself, so any instance reaches the same store that
 * the preferencesDataStore delegate creates once per process.
 */
class QuabeVioDataStore(val context: Context) {

    /**
     * This is a getter rather than a stored field, so each access goes through the Context
     * extension instead of caching a reference here.
     */
    val dataStore: DataStore<Preferences> get() = context.quabeVioDataStore

    companion object {

        /**
         * The string given to each key factory is the name written to disk, not the Kotlin
         * constant name. Renaming a string makes saved values unreachable, and for migrated keys
         * it also changes which SharedPreferences entry is copied.
         */
        val CORE_LOGGER_VERBOSITY = intPreferencesKey("core_logger_verbosity")

        val SPLIT_WINDOW_TAB = intPreferencesKey("split_window_tab")
        val SPLIT_WINDOW_OPEN = booleanPreferencesKey("split_window_open")
        val SPLIT_WINDOW_LAST_POSITION_PORTRAIT =
            floatPreferencesKey("split_window_last_position_portrait")
        val SPLIT_WINDOW_LAST_POSITION_LANDSCAPE =
            floatPreferencesKey("split_window_last_position_landscape")

        val SPLIT_WINDOW_PARALLEL_USER_WAS_READING_LAST =
            booleanPreferencesKey("split_window_parallel_user_was_reading_last")

        /**
         * The split window and toolbar keys are not in the migration list, so they have no value
         * until the app first writes them.
         */
        val TOOLBAR_VISIBLE: Preferences.Key<Boolean> = booleanPreferencesKey("toolbar_visible")

        val TOOLBAR_LOCKED: Preferences.Key<Boolean> = booleanPreferencesKey("toolbar_locked")

        val POST_NOTIFICATIONS_PERMISSION_DIALOG_ALREADY_SHOWN =
            booleanPreferencesKey("post_notifications_permission_dialog_already_shown")

        /**
         * The stored name INTERESTS_FIRST_SHOWN_DAY differs in word order from the constant, so
         * callers must use the constant and the string must stay as it is to match existing data.
         */
        val INTERESTS_DAY_FIRST_SHOWN: Preferences.Key<Long> =
            longPreferencesKey("INTERESTS_FIRST_SHOWN_DAY")

        val INTERESTS_LAST_SHOWN_DAY: Preferences.Key<Long> =
            longPreferencesKey("INTERESTS_LAST_SHOWN_DAY")

        val HAS_GATHERED_INTERESTS: Preferences.Key<Boolean> =
            booleanPreferencesKey("INTERESTS_HAS_GATHERED")

        val INTERESTS_MAYBE_LATER_SELECTED: Preferences.Key<Boolean> =
            booleanPreferencesKey("MAYBE_LATER_SELECTED")

        val FIRST_RUN_COMPLETED: Preferences.Key<Boolean> =
            booleanPreferencesKey("COMPLETED_FIRST_RUN")

        val WINDOW_LINK_PARALLEL: Preferences.Key<Boolean> =
            booleanPreferencesKey("window_link_parallel")

        val WINDOW_LINK_RESOURCE_GUIDE: Preferences.Key<Boolean> =
            booleanPreferencesKey("window_link_resource_guide")

        /**
         * Both ENABLED keys are stored under the PREF_..._BUTTON_VISIBLE names, and the migration
         * copies these names out of the window_link_button_prefs file.
         */
        val WINDOW_LINK_PARALLEL_ENABLED: Preferences.Key<Boolean> =
            booleanPreferencesKey("PREF_PARALLEL_BUTTON_VISIBLE")

        val WINDOW_LINK_RESOURCE_GUIDE_ENABLED: Preferences.Key<Boolean> =
            booleanPreferencesKey("PREF_RESOURCE_GUIDE_BUTTON_VISIBLE")

        val WINDOW_LINK_HAS_SHOWN_BREAK_LINK_TUTORIAL: Preferences.Key<Boolean> =
            booleanPreferencesKey("PREF_HAS_SHOWN_BREAK_LINK_TUTORIAL")

        val WINDOW_LINK_HAS_SHOWN_RELINK_TUTORIAL: Preferences.Key<Boolean> =
            booleanPreferencesKey("PREF_HAS_SHOWN_RELINK_TUTORIAL")

        val LOOKUP_SHOW_TUTORIAL: Preferences.Key<Boolean> =
            booleanPreferencesKey("lookup_show_tutorial_toast")

        val ANNOTATION_PURCHASE_ENHANCED_NOTES_POPUP_SHOWN: Preferences.Key<Boolean> =
            booleanPreferencesKey("annotations_purchase_enhanced_notes_popup_shown")

        val ANNOTATION_OT_COMMAND_HIDE_GRAYED_OUT_TOOLBAR: Preferences.Key<Boolean> =
            booleanPreferencesKey("annotations_hide_grayed_out_toolbar")

        val ANNOTATION_OVERVIEW_SORT_ASCENDING: Preferences.Key<Boolean> =
            booleanPreferencesKey("annotations_overview_sort_ascending")

        val ANNOTATION_OVERVIEW_SORT_TAB: Preferences.Key<Int> =
            intPreferencesKey("annotations_overview_sort_tab_2")

        /**
         * This is a String key, so any value migrated under this name is read as a string rather
         * than a boolean.
         */
        val STUDY_BIBLE_TUTORIALS_SHOWN =
            stringPreferencesKey("library_study_bible_tutorials_shown")

        val SUBSCRIPTION_SLOT_PROMPTS_GSON = stringPreferencesKey("subscription_slot_prompts_gson")
        val SUBSCRIPTION_PITCH_EXPERIMENT_HIDE_SHOWN =
            booleanPreferencesKey("subscription_pitch_experiment_20252804")

    }
}
