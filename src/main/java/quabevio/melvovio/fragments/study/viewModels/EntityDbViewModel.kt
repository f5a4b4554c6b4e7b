/*
 * Tracks whether the entity database still has to be downloaded, is downloading or is installed,
 * and publishes that as a read-only StateFlow for the study UI. On construction it runs a download
 * check, whose callbacks write the outcome into the state, and it registers a listener for
 * "DocumentDownloadFinished" that marks the database as present once an installed file exists. All
 * changes go through updateStateModel, which merges only the fields given. The state also carries
 * onDownloadEntityDb, so the UI can start a download without holding this view model. onCleared
 * removes the listener.
 */
package quabevio.melvovio.fragments.study.viewModels

import android.content.Context

import androidx.lifecycle.ViewModel
import core.otRelatedContent.entity.RCEntityDatabase
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.fragments.study.models.EntityDbStateModel
import quabevio.melvovio.fragments.updatedfirstrun.util.DownloadEntityDBDialog
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil
import quabevio.melvovio.relatedcontent.EntityDbDownloadCallback
import quabevio.melvovio.relatedcontent.FirstRunEntityDbCallback
import quabevio.melvovio.util.ActivityManager
import quabevio.melvovio.util.OTBridgeObject
import unnamed.ComparableObject
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class EntityDbViewModel : ViewModel() {

    /**
     * Network connectivity is read once here; later it changes only when a download callback
     * reports it.
     */
    private val _entityDbStateModel: MutableStateFlow<EntityDbStateModel> =
        MutableStateFlow(
            EntityDbStateModel(
                true,
                false,
                QuabeVioApplication.getInstance().networkConnected(),
                false,
                ::onDownloadEntityDb
            )
        )
    val entityDbStateModel: StateFlow<EntityDbStateModel> = _entityDbStateModel.asStateFlow()

    /** Hears downloads finish: once the entity database is installed, the tabs show their content. */
    private val downloadFinished = object : OTBridgeObject(null) {
        override fun HandleNotification(sender: ComparableObject?, notification: String?, data: ComparableObject?) {
            // The installed-file check lets finish notifications for other documents pass without
            // effect; initialized and hasInternetConnection stay as they were.
            if (RCEntityDatabase.GetInstalledFile() != null) updateStateModel(needsDownload = false, isDownloading = false)
        }
    }

    init {
        entityDbSetup()
        // The same notification name is unregistered in onCleared, so both strings must stay
        // identical.
        downloadFinished.RegisterForNotification("DocumentDownloadFinished")
    }

    override fun onCleared() {
        downloadFinished.UnregisterForNotification("DocumentDownloadFinished")
    }

    private fun entityDbSetup() {
        // Each of the four callbacks sets initialized to true except onAlreadyDownloaded's partial
        // update, which sets it too but leaves isDownloading and hasInternetConnection unchanged.
        FirstRunUtil.checkDownloads(object : EntityDbDownloadCallback {
            override fun onAlreadyDownloaded() {
                updateStateModel(needsDownload = false, initialized = true)
            }

            override fun onDataConnection(toDownload: List<Long>) {
                updateStateModel(
                    needsDownload = true,
                    isDownloading = false,
                    hasInternetConnection = true,
                    initialized = true
                )
                // The dialog is skipped once FirstRunUtil records it as shown; its completion
                // lambda is empty, so the state changes only through callbacks or the finish
                // notification.
                if (!FirstRunUtil.alreadyShowedDataDownloadDialog) {
                    DownloadEntityDBDialog.showDataDownloadDialog(
                        ActivityManager.Instance().GetAsQuabeVioMainActivity(),
                        toDownload
                    ) {}
                }
            }

            override fun onDownloading() {
                updateStateModel(
                    needsDownload = true,
                    isDownloading = true,
                    hasInternetConnection = true,
                    initialized = true
                )
            }

            override fun onNoConnection() {
                updateStateModel(
                    needsDownload = true,
                    isDownloading = false,
                    hasInternetConnection = false,
                    initialized = true
                )
            }
        }, false)
    }

    private fun onDownloadEntityDb() {
        // The activity is held weakly so the pending check does not keep it alive.
        val activity = WeakReference<Context>(ActivityManager.Instance().GetAsQuabeVioMainActivity())

        FirstRunUtil.checkDownloads(object : FirstRunEntityDbCallback(activity) {
            // Only this outcome is overridden; other outcomes run the FirstRunEntityDbCallback
            // behaviour, and a finished download is then picked up by downloadFinished.
            override fun onAlreadyDownloaded() {
                super.onAlreadyDownloaded()
                updateStateModel(
                    needsDownload = false,
                    isDownloading = false,
                    hasInternetConnection = true,
                    initialized = true
                )
            }
        })
    }

    /**
     * Null means keep the current value; for example, needsDownload = false on a state with
     * isDownloading = true yields needsDownload false and isDownloading still true.
     */
    private fun updateStateModel(
        needsDownload: Boolean? = null,
        isDownloading: Boolean? = null,
        hasInternetConnection: Boolean? = null,
        initialized: Boolean? = null,
    ) {
        // MutableStateFlow.update retries the copy if another thread changed the value meanwhile,
        // so concurrent callbacks do not lose fields.
        _entityDbStateModel.update { it ->
            it.copy(
                needsDownload = needsDownload ?: it.needsDownload,
                isDownloading = isDownloading ?: it.isDownloading,
                hasInternetConnection = hasInternetConnection ?: it.hasInternetConnection,
                initialized = initialized ?: it.initialized,
            )
        }
    }
}
