/*
 * Finds an annotation whose location starts at the same word offset as a given EPub word location.
 * It returns null when none matches.
 */
package quabevio.melvovio.util

import core.otBook.location.otEPubWordLocation

import unnamed.Annotation
import unnamed.AnnotationManager
import unnamed.ElementList
import unnamed.AnnotationLocation

class AnnotationUtil {
    companion object {
        fun findExistingBookmark(startLocation: otEPubWordLocation): Annotation? {
            var found: Annotation? = null
            val bookmarks: ElementList =
                AnnotationManager.getInstance().findAnnotationsForLocations(256L, startLocation, null)
            var i: Long = 0
            // The outer loop stops once found is set, so the first match in list order wins. An
            // empty list yields null.
            while (i < bookmarks.items.size && found == null) {
                val annotation: Annotation = bookmarks.getItem(i) as Annotation
                val tags: ElementList? = annotation.queryLocations(true, false)
                // Annotations whose location query returns null or an empty list are skipped.
                if (tags != null && tags.items.size > 0) {
                    val count = tags.items.size
                    for (j in 0 until count) {
                        val tag: AnnotationLocation = tags.getItem(j.toLong()) as AnnotationLocation
                        val wordIndexBegin: Long = tag.getInt64AtColumnNamed("word_index_begin")
                        // Only word_index_begin is compared with the offset. The break exits just
                        // the inner loop, and the outer condition then ends the search.
                        if (wordIndexBegin == startLocation.offset) {
                            found = annotation
                            break
                        }
                    }
                }
                i++
            }
            return found
        }
    }
}
