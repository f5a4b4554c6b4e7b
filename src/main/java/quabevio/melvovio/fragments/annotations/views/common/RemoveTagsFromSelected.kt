/*
 * Click action that opens the tag editor in remove mode for the current multi-selection. It
 * mirrors the add-tags action, differing only in the mode enum. The delete dialog flag is set to
 * false first. The object ids of all annotations selected for editing are then passed as a
 * LongArray route argument.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationEditTagsEnum
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationOverviewStateModel
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes

class RemoveTagsFromSelected(
    private val showDeleteAnnotationsDialog: MutableState<Boolean>,
    private val overviewModel: AnnotationOverviewStateModel,
    private val annotationNavController: NavHostController
) : (() -> Unit) {
    override fun invoke() {
        showDeleteAnnotationsDialog.value = false
        // The selection is read when the click happens. If nothing is selected, the route still
        // gets an empty id array.
        var annotationIds = overviewModel.getAnnotationItemsSelectedForEditing()
            .map { item ->
                item.otAnnotation.GetObjectId()
            }.toLongArray()
        annotationNavController.navigate(
            AnnotationScreenRoutes.AnnotationEditTagsScreen.withArgs(
                AnnotationEditTagsEnum.MULTIPLE_REMOVE_TAGS,
                annotationIds
            )
        )
    }
}
