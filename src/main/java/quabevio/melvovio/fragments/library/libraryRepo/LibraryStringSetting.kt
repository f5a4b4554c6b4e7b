/*
 * Pairs a context-based reader and writer for one string setting.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context

data class LibraryStringSetting(
    val getString: (Context) -> String,
    val setString: (Context, String) -> Unit,
)
