/*
 * Writes the Long under library_book_set_time_since_upgrade_screen_not_shown via setLongFor; the
 * matching getter's default is in seconds, not milliseconds.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context
import quabevio.melvovio.R

internal object LibraryBookSetTimeSinceUpgradeScreenNotShownSetter : (Context, Long) -> Unit {
    override fun invoke(context: Context, value: Long) = LibraryPreferences.setLongFor(R.string.library_book_set_time_since_upgrade_screen_not_shown, -1, value, context)
}
