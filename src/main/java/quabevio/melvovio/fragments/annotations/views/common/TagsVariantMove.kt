/*
 * No-argument action that calls the given moveAnnotation function with its stored annotation, so
 * moving one item can be a plain callback.
 */
package quabevio.melvovio.fragments.annotations.views.common

import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItem

internal class TagsVariantMove(
    private val moveAnnotation: (AnnotationItem) -> Unit,
    private val annotationItem: AnnotationItem
) : () -> Unit {
    override fun invoke() {
        moveAnnotation(annotationItem)
    }
}
