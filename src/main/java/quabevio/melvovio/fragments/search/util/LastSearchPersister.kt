/*
 * A singleton holding shared mutable state that lives for the whole process: a location, a clicked
 * index and a window id.
 */
package quabevio.melvovio.fragments.search.util

import unnamed.ReadingLocation

object LastSearchPersister {

    @Suppress("MemberVisibilityCanBePrivate")
    const val INDEX_NONE = -1

    var lastClickedLocation: ReadingLocation? = null
    /**
     * Starts at INDEX_NONE (-1), meaning no index has been recorded.
     */
    var lastClickedIndex: Int = INDEX_NONE
    var lastWindowId: Int = 1
}
