package quabevio.melvovio.fragments.library.views.navigation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal object LibraryGraphFetchLauncher {

    // Runs the library fetch off the main thread.
    fun CoroutineScope.launchFetch() {
        // Dispatchers.IO keeps the library fetch off the caller's thread. The job belongs to the
        // receiver scope and is cancelled with it.
        launch(Dispatchers.IO) {
            LibraryGraphFetchLibrary.fetch()
        }
    }
}
