/*
 * Binds one annotation item to an edit callback, giving an action that passes that item on when
 * invoked.
 */
package quabevio.melvovio.fragments.annotations.views.common

import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItem

internal class EditAnnotationAction(
    private val editAnnotation: (AnnotationItem) -> Unit,
    private val annotationItem: AnnotationItem
) : () -> Unit {
    override fun invoke() {
        return editAnnotation(annotationItem)
    }
}
