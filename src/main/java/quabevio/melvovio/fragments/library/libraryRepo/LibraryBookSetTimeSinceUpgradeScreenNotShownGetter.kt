/*
 * Reads a Long under library_book_set_time_since_upgrade_screen_not_shown; the default is current
 * time in whole seconds, so 5,999 ms truncates to 5.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context
import quabevio.melvovio.R

internal object LibraryBookSetTimeSinceUpgradeScreenNotShownGetter : (Context) -> Long {
    override fun invoke(context: Context): Long = LibraryPreferences.getLongFor(R.string.library_book_set_time_since_upgrade_screen_not_shown, -1, System.currentTimeMillis().div(1000), context)
}
