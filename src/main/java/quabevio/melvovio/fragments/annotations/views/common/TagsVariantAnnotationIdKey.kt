/*
 * Key function that returns an annotation's annotationId, so duplicate ids would give duplicate
 * keys.
 */
package quabevio.melvovio.fragments.annotations.views.common

import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItemLazy

internal object TagsVariantAnnotationIdKey : (AnnotationItemLazy) -> Any {
    override fun invoke(annotation: AnnotationItemLazy): Any {
        return annotation.annotationId
    }
}
