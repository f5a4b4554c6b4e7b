/*
 * No-argument action that calls the given editAnnotation function with its stored annotation,
 * turning a per-item callback into a plain one.
 */
package quabevio.melvovio.fragments.annotations.views.common

import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItem

internal class TagsVariantEdit(
    private val editAnnotation: (AnnotationItem) -> Unit,
    private val annotationItem: AnnotationItem
) : () -> Unit {
    override fun invoke() {
        editAnnotation(annotationItem)
    }
}
