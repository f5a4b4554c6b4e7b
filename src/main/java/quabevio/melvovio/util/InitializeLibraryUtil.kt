/*
 * Runs a one-shot library rebuild on the IO dispatcher and posts the downloaded product ids on the
 * first-run event bus when done. Callers can poll isRunning and isFinished. Both flip together on
 * the main thread just before the event is posted.
 */
package quabevio.melvovio.util

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.fragments.updatedfirstrun.events.FirstRunEventBus
import quabevio.melvovio.util.events.InitializeLibraryDone
import core.otBook.library.otLibrary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class InitializeLibraryUtil private constructor() {
    companion object {
        var isRunning: Boolean = false
            private set
        var isFinished: Boolean = false
            private set

        fun startTask() {
            isRunning = true
            GlobalScope.launch(Dispatchers.IO) {
                // Pending store info is reset only when the app reports a new version, and before
                // local files are rescanned.
                if (QuabeVioApplication.getInstance().isNewVersion()) {
                    otLibrary.getInstance().resetPendingStoreInfo()
                }
                otLibrary.getInstance().resetLocalFiles("InitializeLibraryUtil-RebuildLibraryFromDocumentScan")
                val ids = ArrayList<Long>()
                val idsResult = otLibrary.getInstance().downloadedProductIds
                idsResult.forEach { id -> ids.add(id as Long) }
                launch(Dispatchers.Main) {
                    isRunning = false
                    isFinished = true
                    FirstRunEventBus.getDefault().post(InitializeLibraryDone(ids))
                }
            }
        }
    }
}
