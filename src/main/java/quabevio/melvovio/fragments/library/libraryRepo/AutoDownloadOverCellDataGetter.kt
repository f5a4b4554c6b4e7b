/*
 * Reads the sync_books_over_cell boolean via getBooleanFor with false as default, matching the key
 * and 1286 AutoDownloadOverCellDataSetter writes.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context
import quabevio.melvovio.R

internal object AutoDownloadOverCellDataGetter : (Context) -> Boolean {
    override fun invoke(context: Context): Boolean = LibraryPreferences.getBooleanFor(R.string.sync_books_over_cell, 1286, false,  context)
}
