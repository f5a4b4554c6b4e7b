package quabevio.melvovio.fragments.annotations.views.common

import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItemLazy

// Key of an annotation row in the list.
internal object AnnotationItemIdKey : Function2<Int, AnnotationItemLazy, Any> {
    /**
     * The index is ignored; the annotation id alone must be unique and stable across the list.
     */
    override fun invoke(index: Int, annotation: AnnotationItemLazy): Any {
        return annotation.annotationId
    }
}
