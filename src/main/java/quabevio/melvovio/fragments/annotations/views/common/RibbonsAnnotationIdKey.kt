/*
 * Uses each lazy annotation's annotationId as its list key, so ids must be unique within one list.
 */
package quabevio.melvovio.fragments.annotations.views.common

import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItemLazy

object RibbonsAnnotationIdKey : Function1<AnnotationItemLazy, Any> {
    override fun invoke(annotation: AnnotationItemLazy) = annotation.annotationId
}
