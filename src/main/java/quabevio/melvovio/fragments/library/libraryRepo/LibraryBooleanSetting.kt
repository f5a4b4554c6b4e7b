/*
 * Pairs a Context-to-Boolean reader with a consumer taking a Context and a Boolean.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context

data class LibraryBooleanSetting(val getBoolean: (Context) -> Boolean,
                                 val setBoolean: (Context, Boolean) -> Unit)
