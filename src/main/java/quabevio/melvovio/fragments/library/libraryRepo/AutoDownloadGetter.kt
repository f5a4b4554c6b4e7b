/*
 * Reads the sync_books boolean via LibraryPreferences.getBooleanFor with false as default, using
 * the same key and 1279 as AutoDownloadSetter.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context
import quabevio.melvovio.R

internal object AutoDownloadGetter : (Context) -> Boolean {
    override fun invoke(context: Context): Boolean = LibraryPreferences.getBooleanFor(R.string.sync_books, 1279, false, context)
}
