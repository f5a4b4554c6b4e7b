/*
 * Writes the sync_books_over_cell boolean via setBooleanFor, using the same key and 1286 that
 * AutoDownloadOverCellDataGetter reads.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context
import quabevio.melvovio.R

internal object AutoDownloadOverCellDataSetter : (Context, Boolean) -> Unit {
    override fun invoke(context: Context, value: Boolean) = LibraryPreferences.setBooleanFor(R.string.sync_books_over_cell, 1286, value, context)
}
