/*
 * Keeps one shared lookup table from Long annotation type keys to their lowercase text labels.
 */
package quabevio.melvovio.fragments.annotations

class AnnotationTypeStringConverter {

    companion object {
        /**
         * Returns the private map itself, not a copy.
         */
        val annotationStrings: HashMap<Long, String>
            get() = AnnotationStrings

        private val AnnotationStrings = hashMapOf(
            Pair(0x0L, "unknown"),
            Pair(0x1L, "note"),
            Pair(0x10L, "highlight"),
            Pair(0x100L, "bookmark"),
            Pair(0x1000L, "ribbon"),
            Pair(0x111L, "all")
        )
    }
}
