/*
 * Writes the sync_books boolean via setBooleanFor, matching the key and 1279 that
 * AutoDownloadGetter reads.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context
import quabevio.melvovio.R

internal object AutoDownloadSetter : (Context, Boolean) -> Unit {
    override fun invoke(context: Context, value: Boolean) = LibraryPreferences.setBooleanFor(R.string.sync_books, 1279, value, context)
}
