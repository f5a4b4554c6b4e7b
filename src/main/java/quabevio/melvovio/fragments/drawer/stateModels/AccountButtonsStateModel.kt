/*
 * Carries the login flag, a stream of sync status updates and the sync action that the account
 * buttons need.
 */
package quabevio.melvovio.fragments.drawer.stateModels

import quabevio.melvovio.fragments.sync.data.SyncStatusListenerData
import kotlinx.coroutines.flow.Flow

data class AccountButtonsStateModel(
    val isLoggedIn: Boolean,
    val syncStatusListenerData: Flow<SyncStatusListenerData>,
    val onSyncAccount: () -> Unit
)
