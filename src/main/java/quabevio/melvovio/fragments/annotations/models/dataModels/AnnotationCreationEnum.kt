/*
 * Turns a stored ordinal back into the place an annotation was created from, falling back to
 * NO_CREATION for any number without a match.
 */
package quabevio.melvovio.fragments.annotations.models.dataModels

/** Different types of where the annotation creation can come from
 * */
enum class AnnotationCreationEnum {
    NO_CREATION, JUST_TEXT, VERSE_CREATION, SELECTION_CREATION;

    companion object {
        fun getEnumFromOrdinal(ordinal: Int): AnnotationCreationEnum {
            return when (ordinal) {
                JUST_TEXT.ordinal -> {
                    JUST_TEXT
                }
                VERSE_CREATION.ordinal -> {
                    VERSE_CREATION
                }
                SELECTION_CREATION.ordinal -> {
                    SELECTION_CREATION
                }
                else -> {
                    // Any ordinal other than 1, 2 or 3 lands here, such as -1 or 4; 0 also does,
                    // as it is NO_CREATION's own ordinal.
                    NO_CREATION
                }
            }
        }
    }
}
