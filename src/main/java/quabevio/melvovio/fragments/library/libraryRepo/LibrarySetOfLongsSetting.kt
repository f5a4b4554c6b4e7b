package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context

/**
 * Defines how a [Set] of [Long] is stored and retrieved.
 */
data class LibrarySetOfLongsSetting(
    val getLongs: (Context) -> Set<Long>,
    val setLongs: (Context, Set<Long>) -> Unit,
)
