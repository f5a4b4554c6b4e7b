/*
 * Binds one annotation item to the overview model's delete call, as a no-argument callback for
 * later invocation.
 */
package quabevio.melvovio.fragments.annotations.views.common

import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItem
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationOverviewStateModel
import kotlin.collections.listOf

internal class DeleteAnnotationAction(
    private val overviewModel: AnnotationOverviewStateModel,
    private val annotationItem: AnnotationItem
) : () -> Unit {
    override fun invoke() {
        // The item goes in a one-element list because deleteAnnotations takes a list.
        return overviewModel.deleteAnnotations(listOf(annotationItem))
    }
}
