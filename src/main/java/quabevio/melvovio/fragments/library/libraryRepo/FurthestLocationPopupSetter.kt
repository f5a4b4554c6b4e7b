/*
 * Writes the enable_prompt_for_last_read_location boolean via setBooleanFor, with the same key and
 * 1316 that FurthestLocationPopupGetter reads.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context
import quabevio.melvovio.R

internal object FurthestLocationPopupSetter : (Context, Boolean) -> Unit {
    override fun invoke(context: Context, value: Boolean) = LibraryPreferences.setBooleanFor(R.string.enable_prompt_for_last_read_location, 1316, value, context)
}
