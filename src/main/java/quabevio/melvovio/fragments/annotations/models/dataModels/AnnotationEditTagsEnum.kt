package quabevio.melvovio.fragments.annotations.models.dataModels

/**
 * Used as the ENUM to decide which version of the view to show. Toggles for single edit versus deleteTags and addTags
 */
enum class AnnotationEditTagsEnum(val id: Int) {
    SINGLE_ANNOTATION(0), MULTIPLE_REMOVE_TAGS(1), MULTIPLE_ADD_TAGS(2);

    companion object {
        /**
         * Any id other than 1 or 2 yields SINGLE_ANNOTATION, so an out-of-range or missing id
         * opens the single edit view rather than failing.
         */
        fun getAnnotationEditTagsEnumFromId(id : Int) : AnnotationEditTagsEnum {
            return when (id) {
                MULTIPLE_REMOVE_TAGS.id -> {
                    MULTIPLE_REMOVE_TAGS
                }
                MULTIPLE_ADD_TAGS.id -> {
                    MULTIPLE_ADD_TAGS
                }
                else -> {
                    SINGLE_ANNOTATION
                }
            }
        }
    }
}
