/*
 * Suspending wrapper that calls the given callback once, on the caller's coroutine.
 */
package quabevio.melvovio.fragments.annotations.views.navigation

internal suspend fun notifyNotesTabLoaded(onNotesTabLoaded: () -> Unit) {
    onNotesTabLoaded()
}
