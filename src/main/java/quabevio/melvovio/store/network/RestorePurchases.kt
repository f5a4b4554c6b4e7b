/*
 * Restores purchases off the main thread and, once every billing type has reported back, shows a
 * toast and reloads the store and library on the UI thread. restore uses the shared isRunning flag
 * so that one restore runs at a time, and a call made while it is set only shows an in-progress
 * toast. The activity is held weakly, so if it has been collected, neither completion nor the
 * in-progress toast runs.
 */
package quabevio.melvovio.store.network

import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import quabevio.melvovio.R
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.store.events.EventBusStore
import quabevio.melvovio.store.events.RequestReloadEvent
import core.otBook.library.otLibrary
import core.otFoundation.tasks.otTask
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import unnamed.LibraryChangeListener2

object RestorePurchases {

    /**
     * Set when restore starts a run and cleared only after the callback has seen every billing
     * type.
     */
    private val isRunning = AtomicBoolean(false)

    private fun onRegisterFinished(activityRef: WeakReference<FragmentActivity>) {
        // A null here means the activity is gone, so completeRestore is skipped, including the
        // reloads.
        val activity = activityRef.get()
        activity?.runOnUiThread {
            completeRestore(activity)
        }
    }

    /**
     * On the UI thread once every billing type has answered: the user is told, and the store and
     * library reload.
     */
    @JvmStatic
    fun completeRestore(activity: FragmentActivity) {
            // Let the user know the purchase is being restored.
            Toast.makeText(activity, R.string.restoring_purchase, Toast.LENGTH_SHORT).show()
            // Notify store library that it needs updating
            EventBusStore.getDefault()
                .post(RequestReloadEvent())
            // Refreshes the library through otLibrary alongside the store reload event above.
            otLibrary.getInstance().fetchLibrary(false, "RestorePurchases-OnRegisterFinished", null)

            // Fetches the listener from LIBRARY_FACTORY and casts it, then hands its
            // onLibraryChanged to otTask.
            val listener = LibraryChangeListener2.LIBRARY_FACTORY.get() as LibraryChangeListener2
            otTask.Run(listener::onLibraryChanged)
    }

    private fun onRestorationAlreadyInProgress(activityRef: WeakReference<FragmentActivity>) {
        val activity = activityRef.get()
        activity?.runOnUiThread {
            notifyRestorationInProgress(activity)
        }
    }

    /** On the UI thread: a restore is already running. */
    @JvmStatic
    fun notifyRestorationInProgress(activity: FragmentActivity) {
            Toast.makeText(activity, R.string.library_downloading, Toast.LENGTH_SHORT).show()
    }

    fun restore(activityRef: WeakReference<FragmentActivity>) {

        MainScope().launch(Dispatchers.IO) {

            // Only the caller that flips false to true starts billing work; any concurrent caller
            // takes the else branch.
            if (isRunning.compareAndSet(false, true)) {
                // A set, so a type reported twice counts once; with two billing types, completion
                // fires on the callback that brings the set size to 2.
                val typesFinished: MutableSet<String> = mutableSetOf()
                GooglePlayBillingManager.restorePurchases { typeFinished ->
                    typesFinished.add(typeFinished)
                    if (typesFinished.size == GooglePlayBillingManager.types.size) {
                        onRegisterFinished(activityRef)
                        // Cleared after onRegisterFinished only posts the UI work, so a new
                        // restore may start before that toast shows.
                        isRunning.set(false)
                    }
                }
            } else {
                // The in-progress toast is shown on the UI thread through the weak reference.
                RestorePurchases.onRestorationAlreadyInProgress(activityRef)
            }
        }
    }

}
