/*
 * Pairs each annotation type with a Long code and turns a code back into its type. Matching uses
 * exact equality, so any code not listed yields UNKNOWN, which itself holds 0.
 */
package quabevio.melvovio.fragments.annotations.models.dataModels

enum class AnnotationTypeEnum(val coreEnumInt: Long) {
    RIBBONS(4096L),
    NOTES(1L),
    HIGHLIGHTS(16L),
    BOOKMARKS(256L),
    TAGS(273L),
    UNKNOWN(0L);

    companion object {
        fun getAnnotationTypeEnumFromCoreEnum(coreEnumInt: Long): AnnotationTypeEnum {
            return when (coreEnumInt) {
                RIBBONS.coreEnumInt -> RIBBONS
                NOTES.coreEnumInt -> NOTES
                HIGHLIGHTS.coreEnumInt -> HIGHLIGHTS
                BOOKMARKS.coreEnumInt -> BOOKMARKS
                TAGS.coreEnumInt -> TAGS
                else -> UNKNOWN
            }
        }
    }
}
