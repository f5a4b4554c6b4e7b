/*
 * Keeps the account buttons' state in a StateFlow. The login flag is read from the account manager
 * when the state is built, on each resume and on each login-success event. The sync-status stream
 * and the sync callback are fixed when the state is built. EventBus registration lasts only from
 * onResume to onPause, so login events sent while paused are missed and the flag is read again on
 * the next resume.
 */
package quabevio.melvovio.fragments.drawer.viewModels

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import quabevio.melvovio.fragments.drawer.stateModels.AccountButtonsStateModel
import quabevio.melvovio.fragments.sync.repos.SyncStatusListener
import quabevio.melvovio.util.LoginManager
import core.otFoundation.settings.MelvoVioAccountManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import unnamed.SyncManager

class AccountButtonsViewModel: ViewModel() , DefaultLifecycleObserver {
    private val syncStatusListener = SyncStatusListener()
    private val _accountButtonsStateModel = MutableStateFlow(
        AccountButtonsStateModel(
            isLoggedIn = MelvoVioAccountManager.getInstance().isAuthenticated(),
            syncStatusListenerData = syncStatusListener.handleNotifications(),
            onSyncAccount = ::onSyncAccount
        )
    )
    val accountButtonsStateModel: StateFlow<AccountButtonsStateModel> = _accountButtonsStateModel.asStateFlow()

    /**
     * Does nothing when no account is authenticated; otherwise it asks for a full resync, passing
     * true to resyncAll.
     */
    internal fun onSyncAccount() {
        if (MelvoVioAccountManager.getInstance().isAuthenticated())
            SyncManager.getInstance().resyncAll(true)
    }

    private fun updateAccountButtonsStateModel(
        isLoggedIn: Boolean? = null
    ) = _accountButtonsStateModel.update {
        // A null argument keeps the current value, so a caller names only the fields it changes.
        it.copy(
            isLoggedIn = isLoggedIn ?: it.isLoggedIn
        )
    }

    override fun onPause(owner: LifecycleOwner) {
        EventBus.getDefault().unregister(this)
    }

    override fun onResume(owner: LifecycleOwner) {
        updateAccountButtonsStateModel(
            isLoggedIn = MelvoVioAccountManager.getInstance().isAuthenticated()
        )
        EventBus.getDefault().register(this)
    }

    @Subscribe
    public fun onEvent(event: LoginManager.LoginSuccessEvent) {
        updateAccountButtonsStateModel(isLoggedIn = MelvoVioAccountManager.getInstance().isAuthenticated())
    }
}
