/*
 * Tracks in memory which product ids have updates and which of those the user has already seen.
 * Two insertion-ordered sets share one lock, so every read and write of them is serialized. The
 * seen set can be turned into a pipe-joined string and parsed back into the set. Comparing the
 * sizes of the two sets tells whether anything unseen remains.
 */
package quabevio.melvovio.fragments.library.libraryRepo

import java.util.LinkedHashSet

object UpdatesCacheManager {
    private val separator = "|"
    private val lock = Any() // For synchronizing access to the shared sets
    /**
     * This set only grows: addUpdatesNeeded is its only writer here, and duplicates are ignored.
     */
    private val allUpdates = LinkedHashSet<Long>()
    private val previouslySeenUpdates = LinkedHashSet<Long>()

    fun addUpdatesNeeded(updatesSeen: Iterable<Long>) {
        synchronized(lock) {
            allUpdates.addAll(updatesSeen)
        }
    }

    fun clearCache() {
        synchronized(lock) {
            previouslySeenUpdates.clear()
        }
    }

    fun getPreviouslySeenUpdatesAsStringList(): String {
        return synchronized(lock) { // Synchronize access to the shared set
            previouslySeenUpdates.joinToString(separator)
        }
    }

    fun hasUpdate(productId: Long): Boolean {
        return synchronized(lock) { // Synchronize access to the shared set
            allUpdates.contains(productId)
        }
    }

    fun isThereAnyNewUpdates(): Boolean {
        return synchronized(lock) { // Synchronize access to the shared set
            // This compares counts, not contents. With allUpdates {1,2,3} and seen {1,2} it gives
            // true, and any two sets of equal size give false.
            previouslySeenUpdates.size != allUpdates.size
        }
    }

    fun libraryItemUpdatedRemoveFromPreviouslySeen(productId: Long) {
        synchronized(lock) {
            // Dropping an id that is still in allUpdates makes the counts differ, so
            // isThereAnyNewUpdates reports true again.
            previouslySeenUpdates.remove(productId)
        }
    }

    fun markAllUpdatesAsPreviouslySeen() {
        synchronized(lock) {
            previouslySeenUpdates.addAll(allUpdates)
        }
    }

    /**
     * Returns true only when at least one new id was added. For example, "5|7" with seen {5} adds
     * 7 and returns true, and an empty string adds nothing and returns false. A piece that is not
     * a number makes toLong throw, and the lock is released on the way out.
     */
    fun parseStringAndAddToPreviouslySeenUpdates(str: String): Boolean {
        synchronized(lock) {
            val startSize: Int = previouslySeenUpdates.size

            if (str.isNotEmpty()) {
                str.split(separator).map { it.toLong() }.forEach { previouslySeenUpdates.add(it) }
            }

            return startSize != previouslySeenUpdates.size
        }
    }
}
