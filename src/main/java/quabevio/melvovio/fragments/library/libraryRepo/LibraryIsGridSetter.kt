/*
 * Persists the library's grid display flag and records the switch as an analytics event.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context

import quabevio.melvovio.R
import quabevio.melvovio.consent.flurry.AnalyticsDelegate

object LibraryIsGridSetter : (Context, Boolean) -> Unit {
    override fun invoke(context: Context, isGrid: Boolean) {
        LibraryPreferences.setBooleanFor(R.string.library_is_grid_view, -1, isGrid, context)
        // Runs after every write, whether or not the flag actually changed.
        AnalyticsDelegate.logEvent("library", "switch_display_mode")
    }

}
