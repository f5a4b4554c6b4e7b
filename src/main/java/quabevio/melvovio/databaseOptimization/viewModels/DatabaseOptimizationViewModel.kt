/*
 * Runs a fixed sequence of encoding migrations over the app's stored data sets and publishes each
 * step's progress through read-only StateFlows. performMigrations works through the steps in this
 * order: annotations, daily reading (including each .sqlite reading plan database in the user data
 * directory), bookshelf, history, messages, store and the related-content user query provider. All
 * the steps share one failure flag. Once a step fails, no later step runs and its progress is set
 * to -1.0, while a successful step ends at 1.0. The completion state leaves IN_PROGRESS only after
 * all seven steps have been handled.
 */
package quabevio.melvovio.databaseOptimization.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import quabevio.melvovio.databaseOptimization.models.DatabaseOptimizationCompletionEnum
import quabevio.melvovio.databaseOptimization.models.DatabaseOptimizationFinishedActionsEnum

import core.otFoundation.logging.otLogger
import core.otRelatedContent.config.RCUserQueryProvider

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import unnamed.AppServices
import unnamed.CallbackDispatcher
import unnamed.DatabaseStore
import unnamed.FileDirectory
import unnamed.ManagedDataSet
import unnamed.OtString
import unnamed.SqliteDatabase

class DatabaseOptimizationViewModel(
    val onDatabaseOptimizationActions: (DatabaseOptimizationFinishedActionsEnum) -> Unit
): ViewModel() {

    /**
     * Each progress flow starts at 0.0 and carries fractional progress while its step runs. It
     * ends at 1.0 on success, or at -1.0 on failure or when an earlier failure skipped the step;
     * the public StateFlow is a read-only view of the private mutable one.
     */
    private val _annotationManagerProgress = MutableStateFlow<Double>(0.0)
    val annotationManagerProgress: StateFlow<Double> = _annotationManagerProgress.asStateFlow()

    private val _dailyReadingManagerProgress = MutableStateFlow<Double>(0.0)
    val dailyReadingManagerProgress: StateFlow<Double> = _dailyReadingManagerProgress.asStateFlow()

    private val _libraryProgress = MutableStateFlow<Double>(0.0)
    val libraryProgress: StateFlow<Double> = _libraryProgress.asStateFlow()

    private val _historyManagerProgress = MutableStateFlow<Double>(0.0)
    val historyManagerProgress: StateFlow<Double> = _historyManagerProgress.asStateFlow()

    private val _messageDataManagerProgress = MutableStateFlow<Double>(0.0)
    val messageDataManagerProgress: StateFlow<Double> = _messageDataManagerProgress.asStateFlow()

    private val _storeProgress = MutableStateFlow<Double>(0.0)
    val storeProgress: StateFlow<Double> = _storeProgress.asStateFlow()

    private val _rcUserQueryProviderProgress = MutableStateFlow<Double>(0.0)
    val rcUserQueryProviderProgress:  StateFlow<Double> = _rcUserQueryProviderProgress.asStateFlow()

    /**
     * Stays IN_PROGRESS for the whole run and is written once per run, at the end of
     * performMigrations.
     */
    private val _databaseOptimizationCompletionState = MutableStateFlow<DatabaseOptimizationCompletionEnum>(value = DatabaseOptimizationCompletionEnum.IN_PROGRESS)
    val databaseOptimizationCompletionState:  StateFlow<DatabaseOptimizationCompletionEnum> = _databaseOptimizationCompletionState.asStateFlow()

    /**
     * Each call launches its own coroutine; inside it the steps run strictly one after another,
     * and each step reads the failure flag left by the steps before it.
     */
    fun performMigrations() {
        // The IO dispatcher keeps the file and database work off the main thread, and
        // MutableStateFlow.value may be set from there because StateFlow is thread-safe.
        viewModelScope.launch(Dispatchers.IO) {
            //Track if something has failed and bail out of remaining
            //steps if so
            var something_failed = false

            //Annotation Migration
            something_failed =
                !ManagedDataSet.MigrateEncoding(
                    "managed_annotations",
                    { progress -> _annotationManagerProgress.value = progress as Double }
                )
            // Success forces 1.0 even if the callback's last report was lower; -1.0 marks the step
            // as failed.
            if(!something_failed){
                _annotationManagerProgress.value = 1.0
            } else {
                _annotationManagerProgress.value = -1.0
            }

            //Reading plan migration
            if(!something_failed){
                val dailyReadingProgress = { progress: Double -> _dailyReadingManagerProgress.value = progress }
                // num counts every entry in the user data directory, not only .sqlite files, so it
                // sets the progress step size below; it is also handed to CallbackDispatcher
                // together with MigrationStepCallback index 1.
                var dbs = (AppServices.getUserData() as FileDirectory).listFiles()
                var num = dbs.length

                //Migrate the daily reading managed data set
                var reading_plan_dbs_migration_success =
                    ManagedDataSet.MigrateEncoding(
                        "managed_daily_reading",
                        CallbackDispatcher(
                            num,
                            MigrationStepCallback(this@DatabaseOptimizationViewModel, 1)
                        )
                    )

                //Migrate each reading plan database
                if (num > 0) {
                    // Progress after entry i is i/num/2 + 0.5, which fills only the upper half of
                    // the bar. With num = 4 it reports 0.5, 0.625, 0.75 and 0.875, and the final
                    // 1.0 is written after the loop.
                    for (i in 0 until num) {
                        var db_file = OtString((dbs.elements[i] as DatabaseStore).GetName())
                        // Only names ending in .sqlite are treated as reading plan databases;
                        // other entries are skipped but still advance the progress.
                        if (db_file.endsWithText(".sqlite", false)) {
                            otLogger.Instance()
                                .LogDebug("Migrating reading plan database " + db_file.value)
                            // Databases that need no encoding migration are left untouched and do
                            // not change the success flag.
                            if (SqliteDatabase.needsEncodingMigration((dbs.elements[i] as DatabaseStore))) {
                                // The result is joined to the running flag with a
                                // non-short-circuit and, so the flag starts with the
                                // managed_daily_reading result and stays false once any database
                                // fails.
                                reading_plan_dbs_migration_success =
                                    SqliteDatabase.migrateEncodingToUtf8(
                                        (dbs.elements[i] as DatabaseStore), null
                                    ) and reading_plan_dbs_migration_success
                            }
                        }

                        //Update progress after each db
                        dailyReadingProgress.invoke(i.toDouble() / num / 2 + 0.5)

                        //Early abort if failed
                        if (reading_plan_dbs_migration_success == false) {
                            //Early abort
                            something_failed = true
                            // The remaining databases stay unmigrated. Because the flag already
                            // holds the managed_daily_reading result, a failure there also stops
                            // the loop after its first entry.
                            break
                        }
                    }
                }

                //Update the progress information based on the overall
                //success of the reading plan migrations included.
                if(!reading_plan_dbs_migration_success){
                    // This check also covers num == 0, where the loop never runs and only the
                    // managed_daily_reading result decides the step.
                    something_failed = true
                    _dailyReadingManagerProgress.value = -1.0
                } else {
                    _dailyReadingManagerProgress.value = 1.0
                }

            } else {
                //Bail out of migration early
                _dailyReadingManagerProgress.value = -1.0
            }

            //otLibrary (Bookshelf) migration
            if(!something_failed) {
                // As in the annotation step, the negated result of MigrateEncoding becomes the
                // shared failure flag, and the lambda casts each reported progress value to
                // Double.
                something_failed =
                    !ManagedDataSet.MigrateEncoding(
                        "managed_bookshelf",
                        { progress -> _libraryProgress.value = progress as Double }
                    )

                //Update progress information based on overall success of migration
                if(!something_failed){
                    _libraryProgress.value = 1.0
                } else {
                    _libraryProgress.value = -1.0
                }
            } else {
                //Bail out of migration early
                _libraryProgress.value = -1.0
            }

            //History Manager migration
            if(!something_failed) {
                something_failed =
                    !ManagedDataSet.MigrateEncoding(
                        "managed_history_events",
                        { progress -> _historyManagerProgress.value = progress as Double }
                    )
                //Update progress information based on overall success of migration
                if(!something_failed){
                    _historyManagerProgress.value = 1.0
                } else {
                    _historyManagerProgress.value = -1.0
                }
            } else {
                //Bail out of migration early
                _historyManagerProgress.value = -1.0
            }

            //Message Data Migration
            if(!something_failed) {
                something_failed =
                    !ManagedDataSet.MigrateEncoding(
                        "managed_messages",
                        { progress -> _messageDataManagerProgress.value = progress as Double }
                    )
                //Update progress information based on overall success of migration
                if(!something_failed){
                    _messageDataManagerProgress.value = 1.0
                } else {
                    _messageDataManagerProgress.value = -1.0
                }
            } else {
                //Bail out of migration early
                _messageDataManagerProgress.value = -1.0
            }

            //Store Migration
            if(!something_failed) {
                something_failed =
                    !ManagedDataSet.MigrateEncoding(
                        "managed_store",
                        { progress -> _storeProgress.value = progress as Double }
                    )
                //Update progress information based on overall success of migration
                if(!something_failed){
                    _storeProgress.value = 1.0
                } else {
                    _storeProgress.value = -1.0
                }
            } else {
                //Bail out of migration early
                _storeProgress.value = -1.0
            }


            //RC User Query Provider Migration
            if(!something_failed) {
                // This step takes only the progress callback and no data set name.
                something_failed =
                    !RCUserQueryProvider.MigrateEncoding({ progress -> _rcUserQueryProviderProgress.value = progress as Double })
                //Update progress information based on overall success of migration
                if(!something_failed){
                    _rcUserQueryProviderProgress.value = 1.0
                } else {
                    _rcUserQueryProviderProgress.value = -1.0
                }
            } else {
                //Bail out of migration early
                _rcUserQueryProviderProgress.value = -1.0
            }

            //Finish updating state as having succeeded
            //or failed migrations.
            if(!something_failed){
                // Reached only after every progress flow holds its end value of 1.0 or -1.0, so
                // observers can read them all as final.
                _databaseOptimizationCompletionState.value = DatabaseOptimizationCompletionEnum.SUCCESS
            } else {
                _databaseOptimizationCompletionState.value = DatabaseOptimizationCompletionEnum.FAILED
            }
        }
    }


    // Progress updaters that MigrationStepCallback picks by index.
    fun updateLibraryProgress(progress: Double) { _libraryProgress.value = progress }
    fun updateDailyReadingManagerProgress(progress: Double) { _dailyReadingManagerProgress.value = progress }
    fun updateAnnotationManagerProgress(progress: Double) { _annotationManagerProgress.value = progress }
    fun updateHistoryManagerProgress(progress: Double) { _historyManagerProgress.value = progress }
    fun updateMessageDataManagerProgress(progress: Double) { _messageDataManagerProgress.value = progress }
    fun updateStoreProgress(progress: Double) { _storeProgress.value = progress }
    fun updateRcUserQueryProviderProgress(progress: Double) { _rcUserQueryProviderProgress.value = progress }
}
