package quabevio.melvovio.databaseOptimization.repo

import android.content.Context
import androidx.preference.PreferenceManager
import quabevio.melvovio.R
import core.otRelatedContent.config.RCUserQueryProvider
import unnamed.AppServices
import unnamed.ManagedDataSet
import unnamed.SqliteDatabase
import unnamed.DatabaseStore
import unnamed.FileDirectory
import unnamed.OtString

/**
 * Manages when the database optimization should occur and when it shouldn't
 */
object DatabaseOptimizationRepo {

    private val SKIP_MANAGED_DATA_OPTIMIZATION_PREFERENCE = BooleanSetting({ context ->
        getBooleanFor(R.string.skip_managed_data_optimization_preference, false, context)
    }, { context, boolean -> setBooleanFor(R.string.skip_managed_data_optimization_preference, boolean, context) })

    /**
     * Gets a boolean from shared preferences
     * @param setting The string resource id of the key
     * @param defaultBoolean The default value to set if one is not yet set
     * @param context The context used to read the preferences
     * @return The stored boolean, or the default if none is stored
     */
    private fun getBooleanFor(setting: Int, defaultBoolean: Boolean, context: Context): Boolean {
        val key = context.resources.getString(setting)
        val preference = PreferenceManager.getDefaultSharedPreferences(context)

        // set it if it isn't yet
        if (!preference.contains(key)) {
            // Storing the default means later reads find the key present.
            setBooleanFor(setting, defaultBoolean, context)
        }
        return preference.getBoolean(key, defaultBoolean)
    }

    /**
     * Sets the boolean in the shared preferences
     * @param setting The string resource id of the key
     * @param value The value to store
     * @param context The context used to write the preferences
     */
    private fun setBooleanFor(setting: Int, value: Boolean, context: Context) {
        val key = context.resources.getString(setting)
        val preference = PreferenceManager.getDefaultSharedPreferences(context)
        preference.edit().putBoolean(key, value).apply()
    }

    /**
     * Kept in memory only, so a skip lasts until the process restarts.
     */
    private var _skipOptimization = false

    /**
     * Determines whether the database should be optimized
     */
    fun needsOptimization(context: Context): Boolean {
        if (_skipOptimization) {
            return false
        }

        // This read stores false when the key is absent.
        val skipOptimization = SKIP_MANAGED_DATA_OPTIMIZATION_PREFERENCE.getBoolean(context)

        // The stored skip is one-shot: it is cleared straight away, so the next launch checks
        // again, while the memory flag keeps this process skipping.
        if (skipOptimization) {
            _skipOptimization = true
            SKIP_MANAGED_DATA_OPTIMIZATION_PREFERENCE.setBoolean(context, false)
            return false
        }

        // When managed_annotations needs migrating, nothing else is checked and the result is
        // true.
        if (!ManagedDataSet.NeedsToMigrateEncoding("managed_annotations")) {

            var needsMigration = ManagedDataSet.NeedsToMigrateEncoding("managed_daily_reading")
            if (!needsMigration) {
                // Only .sqlite files are examined, and the loop stops at the first one that needs
                // migrating.
                for (dataStore in (AppServices.getUserData() as FileDirectory).listFiles().map { it as DatabaseStore }) {
                    val name = dataStore.GetName()
                    if (OtString(name).endsWithText(".sqlite", false)) {
                        needsMigration = SqliteDatabase.needsEncodingMigration(dataStore)
                        if (needsMigration) break
                    }
                }
            }

            // The remaining stores are checked only when daily reading and every user database are
            // already migrated.
            if (!needsMigration) {
                if (!ManagedDataSet.NeedsToMigrateEncoding("managed_bookshelf")
                        && !ManagedDataSet.NeedsToMigrateEncoding("managed_history_events")
                        && !ManagedDataSet.NeedsToMigrateEncoding("managed_messages")
                        && !ManagedDataSet.NeedsToMigrateEncoding("managed_store")
                        && !RCUserQueryProvider.NeedsToMigrateEncoding()) {
                    return false
                }
            }

        }
        // Reached when any checked store still needs its encoding migrated.
        return true
    }

    /**
     * Marks that the database optimization should be skipped the next time it is checked
     */
    fun skipOptimization(context: Context) {
        // Not applied now; the next needsOptimization call consumes it once.
        SKIP_MANAGED_DATA_OPTIMIZATION_PREFERENCE.setBoolean(context, true)
    }
}
