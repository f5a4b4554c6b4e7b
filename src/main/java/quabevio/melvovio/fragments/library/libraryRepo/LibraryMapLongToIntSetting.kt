/*
 * Pairs a getter and a setter for a setting that maps Long keys to Int values.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import android.content.Context

data class LibraryMapLongToIntSetting (
    val getMap: (Context) -> HashMap<Long, Int>,
    val setMap: (Context, HashMap<Long, Int>) -> Unit
)
