/*
 * Reads the enable_prompt_for_last_read_location boolean via getBooleanFor; unlike the sync flags,
 * its default is true.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context
import quabevio.melvovio.R

internal object FurthestLocationPopupGetter : (Context) -> Boolean {
    override fun invoke(context: Context): Boolean = LibraryPreferences.getBooleanFor(R.string.enable_prompt_for_last_read_location, 1316, true, context)
}
