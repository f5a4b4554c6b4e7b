/*
 * Binds one annotation to a go-to-reference callback, giving a no-argument action that passes that
 * annotation when invoked.
 */
package quabevio.melvovio.fragments.annotations.views.common

import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItem

class RibbonsGoToReferenceAction(
    private val goToAnnotationReference: (AnnotationItem) -> Unit,
    private val annotationItem: AnnotationItem
) : () -> Unit {
    override operator fun invoke() = goToAnnotationReference(annotationItem)
}
