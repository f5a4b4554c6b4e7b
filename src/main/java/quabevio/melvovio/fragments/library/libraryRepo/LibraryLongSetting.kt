/*
 * Pairs a getter and a setter for a long setting accessed through a Context.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context

data class LibraryLongSetting (
    val getLong: (Context) -> Long,
    val setLong: (Context, Long) -> Unit
)
