/*
 * Pairs a getter and a setter for an integer setting accessed through a Context.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context

data class LibraryIntSetting (
    val getInt: (Context) -> Int,
    val setInt: (Context, Int) -> Unit
)
