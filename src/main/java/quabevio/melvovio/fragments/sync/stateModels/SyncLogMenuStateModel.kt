/*
 * Immutable snapshot of the sync menu screen, plus a callback the view uses to report diagnostics
 * email loading.
 */
package quabevio.melvovio.fragments.sync.stateModels

import quabevio.melvovio.fragments.sync.data.SyncableDataSets

data class SyncLogMenuStateModel(
    val syncablesList: List<SyncableDataSets>,
    val isSyncing: Boolean,
    val hasSyncError: Boolean,
    val loading: Boolean,
    val onDiagnosticsEmailLoading: (Boolean) -> Unit
)
