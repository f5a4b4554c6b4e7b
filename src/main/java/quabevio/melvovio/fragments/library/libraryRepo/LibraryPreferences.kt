/*
 * Stores the library screen's user settings as typed handles, each a pair of lambdas that read and
 * write one key in the app's default shared preferences. A getter first writes the default if the
 * key is absent, then reads it back, so the default ends up persisted after the first read. A
 * setter mirrors the value into the core SettingsManager store only when its core id is not -1;
 * every handle here passes NO_CORE_SETTING or a literal -1, so in practice only shared preferences
 * are written. Maps and lists are stored as Gson JSON strings, and a set of longs as a
 * comma-joined string.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context

import androidx.preference.PreferenceManager

import quabevio.melvovio.R

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import unnamed.SettingsManager
import unnamed.OtString

/**
 * Singleton holder, so every caller shares the same handle instances; the handles keep no state of
 * their own and read the preferences on each call.
 */
object LibraryPreferences {

    /**
     * Sentinel meaning no core mirror; the setters compare coreSetting with the literal -1 rather
     * than with this constant, so the two values must stay equal.
     */
    private const val NO_CORE_SETTING = -1

    /**
     * Boolean handle whose default is false; the first read stores false under this key, so later
     * reads find the key present.
     */
    val LIBRARY_IS_GRID = LibraryBooleanSetting(
        { context -> getBooleanFor(R.string.library_is_grid, NO_CORE_SETTING, false, context) },
        { context, value -> setBooleanFor(R.string.library_is_grid, NO_CORE_SETTING, value, context) }
    )

    /**
     * Int handles such as this one default to 0 and store through putInt; the core id is never
     * set, so the value exists only in shared preferences.
     */
    val LIBRARY_FILTER = LibraryIntSetting(
        { context -> getIntFor(R.string.library_filter, NO_CORE_SETTING, 0, context) },
        { context, value -> setIntFor(R.string.library_filter, NO_CORE_SETTING, value, context) }
    )

    val LIBRARY_SORT = LibraryIntSetting(
        { context -> getIntFor(R.string.library_sort, NO_CORE_SETTING, 0, context) },
        { context, value -> setIntFor(R.string.library_sort, NO_CORE_SETTING, value, context) }
    )

    /**
     * Long handle read with getLong; the key must only ever hold a long, because Android throws
     * ClassCastException when a stored value has a different type.
     */
    val LIBRARY_FILTER_CATEGORY = LibraryLongSetting(
        { context -> getLongFor(R.string.library_filter_category, NO_CORE_SETTING, 0L, context) },
        { context, value -> setLongFor(R.string.library_filter_category, NO_CORE_SETTING, value, context) }
    )

    val LIBRARY_SPLIT_FILTER = LibraryIntSetting(
        { context -> getIntFor(R.string.library_split_filter, NO_CORE_SETTING, 0, context) },
        { context, value -> setIntFor(R.string.library_split_filter, NO_CORE_SETTING, value, context) }
    )

    val LIBRARY_SPLIT_SORT = LibraryIntSetting(
        { context -> getIntFor(R.string.library_split_sort, NO_CORE_SETTING, 0, context) },
        { context, value -> setIntFor(R.string.library_split_sort, NO_CORE_SETTING, value, context) }
    )

    val LIBRARY_SPLIT_FILTER_CATEGORY = LibraryLongSetting(
        { context -> getLongFor(R.string.library_split_filter_category, NO_CORE_SETTING, 0L, context) },
        { context, value -> setLongFor(R.string.library_split_filter_category, NO_CORE_SETTING, value, context) }
    )

    val AUTO_DOWNLOAD = LibraryBooleanSetting(
        { context -> getBooleanFor(R.string.auto_download, NO_CORE_SETTING, false, context) },
        { context, value -> setBooleanFor(R.string.auto_download, NO_CORE_SETTING, value, context) }
    )

    val AUTO_DOWNLOAD_OVER_CELL_DATA = LibraryBooleanSetting(
        { context -> getBooleanFor(R.string.auto_download_over_cell_data, NO_CORE_SETTING, false, context) },
        { context, value -> setBooleanFor(R.string.auto_download_over_cell_data, NO_CORE_SETTING, value, context) }
    )

    val FURTHEST_LOCATION_POPUP = LibraryBooleanSetting(
        { context -> getBooleanFor(R.string.furthest_location_popup, NO_CORE_SETTING, false, context) },
        { context, value -> setBooleanFor(R.string.furthest_location_popup, NO_CORE_SETTING, value, context) }
    )

    val USE_CELL_FOR_AUDIO_DOWNLOADS = LibraryBooleanSetting(
        { context -> getBooleanFor(R.string.use_cell_for_audio_downloads, NO_CORE_SETTING, false, context) },
        { context, value -> setBooleanFor(R.string.use_cell_for_audio_downloads, NO_CORE_SETTING, value, context) }
    )

    val SHOW_EXPIRED_SUBSCRIPTION_DOCUMENTS = LibraryBooleanSetting(
        { context -> getBooleanFor(R.string.show_expired_subscription_documents, NO_CORE_SETTING, false, context) },
        { context, value -> setBooleanFor(R.string.show_expired_subscription_documents, NO_CORE_SETTING, value, context) }
    )

    val SHOW_STORE_SEARCH_RESULTS = LibraryBooleanSetting(
        { context -> getBooleanFor(R.string.show_store_search_results, NO_CORE_SETTING, false, context) },
        { context, value -> setBooleanFor(R.string.show_store_search_results, NO_CORE_SETTING, value, context) }
    )

    /**
     * Passes -1 directly, which behaves the same as NO_CORE_SETTING; the default is an empty
     * string that is persisted on the first read.
     */
    val ALREADY_SHOWN_UPDATES = LibraryStringSetting(
        { context ->
            getStringFor(R.string.library_already_shown_resource_updates, -1, "", context)
        },
        { context, value ->
            setStringFor(R.string.library_already_shown_resource_updates, -1, value, context)
        }
    )

    val LIBRARY_TAB = LibraryIntSetting(
        { context -> getIntFor(R.string.library_tab, NO_CORE_SETTING, 0, context) },
        { context, value -> setIntFor(R.string.library_tab, NO_CORE_SETTING, value, context) }
    )

    val LIBRARY_SHOW_RESTORE_RESOURCE_TUTORIAL = LibraryIntSetting(
        { context -> getIntFor(R.string.library_show_restore_resource_tutorial, NO_CORE_SETTING, 0, context) },
        { context, value -> setIntFor(R.string.library_show_restore_resource_tutorial, NO_CORE_SETTING, value, context) }
    )

    val LIBRARY_SHOW_FIRST_RUN_TUTORIAL = LibraryBooleanSetting(
        { context -> getBooleanFor(R.string.library_show_first_run_tutorial, NO_CORE_SETTING, false, context) },
        { context, value -> setBooleanFor(R.string.library_show_first_run_tutorial, NO_CORE_SETTING, value, context) }
    )

    /**
     * Saved as a comma-joined string. On read, mapNotNull drops any piece that is not a number,
     * including the single empty piece produced by the "" default. For example, "3,17" becomes {3,
     * 17} and "" becomes an empty set; duplicates collapse and the original order is not kept.
     */
    val LIBRARY_STUDY_BIBLE_TUTORIALS_SHOWN = LibrarySetOfLongsSetting(
        { context -> getStringFor(R.string.library_study_bible_tutorials_shown, NO_CORE_SETTING, "", context).split(',').mapNotNull { it.toLongOrNull() }.toSet() },
        { context, value -> setStringFor(R.string.library_study_bible_tutorials_shown, NO_CORE_SETTING, value.joinToString(","), context) }
    )

    val LIBRARY_VIEW_MODE = LibraryIntSetting(
        { context -> getIntFor(R.string.library_view_mode, NO_CORE_SETTING, 0, context) },
        { context, value -> setIntFor(R.string.library_view_mode, NO_CORE_SETTING, value, context) }
    )

    val LIBRARY_TABLET_ALLOW_VIEW_MODE_TOGGLE = LibraryBooleanSetting(
        { context -> getBooleanFor(R.string.library_tablet_allow_view_mode_toggle, NO_CORE_SETTING, false, context) },
        { context, value -> setBooleanFor(R.string.library_tablet_allow_view_mode_toggle, NO_CORE_SETTING, value, context) }
    )

    /**
     * Saved as Gson JSON. Gson writes the Long keys as strings, for example {"5":2}, and the
     * TypeToken in the getter converts them back to Long.
     */
    val LIBRARY_BOOK_SET_LAST_TAB_MAP = LibraryMapLongToIntSetting(
        { context -> getMapLongToIntFor(R.string.library_book_set_last_tab_map, NO_CORE_SETTING, hashMapOf(), context) },
        { context, value -> setMapLongToIntFor(R.string.library_book_set_last_tab_map, NO_CORE_SETTING, value, context) }
    )

    /**
     * List handle; the emptyList default is stored as the JSON text [] on the first read.
     */
    val LIBRARY_BOOK_SET_UPSELL_ITEMS = LibraryUpsellItemsSetting(
        { context -> getUpsellItemsFor(R.string.library_book_set_upsell_items, NO_CORE_SETTING, emptyList(), context) },
        { context, value -> setUpsellItemsFor(R.string.library_book_set_upsell_items, NO_CORE_SETTING, value, context) }
    )

    /**
     * Long handle defaulting to 0L; callers supply whatever number is stored, since nothing here
     * computes it.
     */
    val LIBRARY_BOOK_SET_TIME_SINCE_UPGRADE_SCREEN_NOT_SHOWN = LibraryLongSetting(
        { context -> getLongFor(R.string.library_book_set_time_since_upgrade_screen_not_shown, NO_CORE_SETTING, 0L, context) },
        { context, value -> setLongFor(R.string.library_book_set_time_since_upgrade_screen_not_shown, NO_CORE_SETTING, value, context) }
    )

    /**
     * Anonymous subclass rather than a lambda pair, because this handle exposes both whole-map
     * access and per-product access built on top of it.
     */
    val LIBRARY_VIDEO_SCREEN_TRACK_COLLECTIONS_COLLAPSED_STATE =
        object : LibraryMapLongToListOfBooleanSetting() {

            // Deserializes the entire map on each call, so each per-product lookup below costs one
            // full JSON parse.
            override fun getMap(context: Context): HashMap<Long, List<Boolean>> {
                return getMapLongToBooleansFor(
                    R.string.library_video_screen_track_collections_collapsed_state,
                    NO_CORE_SETTING,
                    hashMapOf(),
                    context
                )
            }

            // Replaces the whole stored JSON with this map; any entries missing from the argument
            // are gone after the call.
            override fun setMap(context: Context, map: HashMap<Long, List<Boolean>>) {
                setMapLongToBooleansFor(
                    R.string.library_video_screen_track_collections_collapsed_state,
                    NO_CORE_SETTING,
                    map,
                    context
                )
            }

            // Returns null when the product has no entry; an empty map is returned after the first
            // read, so a fresh install yields null here.
            override fun getListOfBooleanForLong(context: Context, productId: Long): List<Boolean>? {
                return getMap(context)[productId]
            }

            // Read-modify-write: it loads the full map, replaces the list for one product id and
            // writes the whole map back, so entries for other products are kept.
            override fun setListOfBooleanForLong(
                context: Context,
                productId: Long,
                map: List<Boolean>
            ) {
                val fullMap = getMap(context)
                fullMap[productId] = map
                setMap(context, fullMap)
            }
        }

    // Each setting is kept in the shared preferences and, unless coreSetting is
    // NO_CORE_SETTING, also written to the core settings
    fun getBooleanFor(
        setting: Int,
        coreSetting: Int,
        defaultValue: Boolean,
        context: Context
    ): Boolean {
        // The resource id is resolved to the actual preference key string on each call; the same
        // resource must be used for both read and write.
        val preferenceKey = context.resources.getString(setting)

        val preferenceManager = PreferenceManager.getDefaultSharedPreferences(context)
        // Persisting the default on a missing key means a later change to defaultValue does not
        // affect users who have already read the setting once.
        if(preferenceManager.contains(preferenceKey).not()) {
            setBooleanFor(setting, coreSetting, defaultValue, context)
        }

        // Sees the value just written because apply() updates the in-memory map at once, and the
        // default shared preferences instance is cached per process.
        return preferenceManager.getBoolean(preferenceKey, defaultValue)
    }

    /**
     * Follows the same write-default-then-read steps as getBooleanFor, using putInt and getInt.
     */
    fun getIntFor(setting: Int, coreSetting: Int, defaultValue: Int, context: Context): Int {
        val preferenceKey = context.resources.getString(setting)

        val preferenceManager = PreferenceManager.getDefaultSharedPreferences(context)
        if(preferenceManager.contains(preferenceKey).not()) {
            setIntFor(setting, coreSetting, defaultValue, context)
        }

        return preferenceManager.getInt(preferenceKey, defaultValue)
    }

    /**
     * Follows the same steps with putLong and getLong.
     */
    fun getLongFor(setting: Int, coreSetting: Int, defaultValue: Long, context: Context): Long {
        val preferenceKey = context.resources.getString(setting)

        val preferenceManager = PreferenceManager.getDefaultSharedPreferences(context)
        if(preferenceManager.contains(preferenceKey).not()) {
            setLongFor(setting, coreSetting, defaultValue, context)
        }

        return preferenceManager.getLong(preferenceKey, defaultValue)
    }

    /**
     * Private because only the collapsed-state handle uses it; the value is a JSON object that
     * maps product ids to lists of booleans.
     */
    private fun getMapLongToBooleansFor(
        setting: Int,
        coreSetting: Int,
        defaultValue: HashMap<Long, List<Boolean>>,
        context: Context
    ): HashMap<Long, List<Boolean>> {
        val preferenceKey = context.resources.getString(setting)

        val preferenceManager = PreferenceManager.getDefaultSharedPreferences(context)
        if(preferenceManager.contains(preferenceKey).not()) {
            setMapLongToBooleansFor(setting, coreSetting, defaultValue, context)
        }

        // Returns the caller's default object itself whenever no string is stored under the key.
        val encoded = preferenceManager.getString(preferenceKey, null)
            ?: return defaultValue

        // The TypeToken subclass keeps the generic type at runtime; without it Gson would build a
        // map with String keys and Double values instead of Long and Boolean.
        val type = object : TypeToken<HashMap<Long, List<Boolean>>>() {}.type
        // Malformed JSON makes Gson throw JsonSyntaxException instead of falling back to the
        // default.
        return Gson().fromJson(encoded, type)
    }

    fun getMapLongToIntFor(
        setting: Int, coreSetting: Int, defaultValue: HashMap<Long, Int>, context: Context
    ): HashMap<Long, Int> {
        val preferenceKey = context.resources.getString(setting)

        val preferenceManager = PreferenceManager.getDefaultSharedPreferences(context)
        if(preferenceManager.contains(preferenceKey).not()) {
            setMapLongToIntFor(setting, coreSetting, defaultValue, context)
        }

        val encoded = preferenceManager.getString(preferenceKey, null)
            ?: return defaultValue

        val type = object : TypeToken<HashMap<Long, Int>>() {}.type
        return Gson().fromJson(encoded, type)
    }

    fun getStringFor(
        setting: Int,
        coreSetting: Int,
        defaultValue: String,
        context: Context
    ): String {
        val preferenceKey = context.resources.getString(setting)

        val preferenceManager = PreferenceManager.getDefaultSharedPreferences(context)
        if(preferenceManager.contains(preferenceKey).not()) {
            setStringFor(setting, coreSetting, defaultValue, context)
        }

        // The elvis covers the nullable platform return type, so callers always get a non-null
        // string.
        return preferenceManager.getString(preferenceKey, defaultValue) ?: ""
    }

    fun getUpsellItemsFor(
        setting: Int,
        coreSetting: Int,
        defaultValue: List<UpsellItemDataGSON>,
        context: Context
    ): List<UpsellItemDataGSON> {
        // Same absent-key handling as the other JSON getters; the upsell list is rebuilt from its
        // stored JSON on every read.
        val preferenceKey = context.resources.getString(setting)

        val preferenceManager = PreferenceManager.getDefaultSharedPreferences(context)
        if(preferenceManager.contains(preferenceKey).not()) {
            setUpsellItemsFor(setting, coreSetting, defaultValue, context)
        }

        val encoded = preferenceManager.getString(preferenceKey, null)
            ?: return defaultValue

        val type = object : TypeToken<List<UpsellItemDataGSON>>() {}.type
        return Gson().fromJson(encoded, type)
    }

    /**
     * The core store is written before the preferences, and only when a real core id is given.
     */
    fun setBooleanFor(setting: Int, coreSetting: Int, value: Boolean, context: Context) {
        if(coreSetting != -1) {
            SettingsManager.getInstance().saveBool(coreSetting, value, true)
        }

        val preferenceKey = context.resources.getString(setting)
        // apply() commits to disk in the background and reports no success or failure; the new
        // value is visible in memory at once.
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putBoolean(preferenceKey, value)
            .apply()
    }

    fun setIntFor(setting: Int, coreSetting: Int, value: Int, context: Context) {
        if(coreSetting != -1) {
            // The Int is widened to Long to match the saveInt64 signature; its argument order
            // differs from saveBool.
            SettingsManager.getInstance().saveInt64(coreSetting, true, value.toLong())
        }

        val preferenceKey = context.resources.getString(setting)
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putInt(preferenceKey, value)
            .apply()
    }

    /**
     * Same flow as setIntFor, but the Long goes to saveInt64 unchanged.
     */
    fun setLongFor(setting: Int, coreSetting: Int, value: Long, context: Context) {
        if(coreSetting != -1) {
            SettingsManager.getInstance().saveInt64(coreSetting, true, value)
        }

        val preferenceKey = context.resources.getString(setting)
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putLong(preferenceKey, value)
            .apply()
    }

    // stored as JSON
    private fun setMapLongToBooleansFor(
        setting: Int,
        coreSetting: Int,
        value: HashMap<Long, List<Boolean>>,
        context: Context
    ) {
        // Serialized once before the branch, so the core store and the preferences receive the
        // same JSON text.
        val json = Gson().toJson(value)

        if (coreSetting != -1) {
            SettingsManager.getInstance().saveString(coreSetting, OtString(json), true)
        }

        val preferenceKey = context.resources.getString(setting)
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putString(preferenceKey, json)
            .apply()
    }

    /**
     * Public counterpart of the private boolean-list writer; the map's Long keys become JSON
     * string keys.
     */
    fun setMapLongToIntFor(
        setting: Int,
        coreSetting: Int,
        value: HashMap<Long, Int>,
        context: Context
    ) {
        val json = Gson().toJson(value)

        if (coreSetting != -1) {
            SettingsManager.getInstance().saveString(coreSetting, OtString(json), true)
        }

        val preferenceKey = context.resources.getString(setting)
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putString(preferenceKey, json)
            .apply()
    }

    /**
     * The raw string is wrapped in OtString for the core store, while shared preferences take it
     * as it is.
     */
    fun setStringFor(setting: Int, coreSetting: Int, value: String, context: Context) {
        if(coreSetting != -1) {
            SettingsManager.getInstance().saveString(coreSetting, OtString(value), true)
        }

        val preferenceKey = context.resources.getString(setting)
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putString(preferenceKey, value)
            .apply()
    }

    fun setUpsellItemsFor(
        setting: Int,
        coreSetting: Int,
        value: List<UpsellItemDataGSON>,
        context: Context
    ) {
        // Gson serializes UpsellItemDataGSON by reflecting over its fields, so renaming a field
        // changes the stored JSON and older saved data will no longer map onto it.
        val json = Gson().toJson(value)

        if (coreSetting != -1) {
            SettingsManager.getInstance().saveString(coreSetting, OtString(json), true)
        }

        val preferenceKey = context.resources.getString(setting)
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putString(preferenceKey, json)
            .apply()
    }

}
