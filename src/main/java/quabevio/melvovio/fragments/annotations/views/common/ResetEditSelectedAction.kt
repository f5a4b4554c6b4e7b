/*
 * Builds a suspend block for a coroutine scope that, when run, clears one annotation item's
 * edit-selected flag.
 */
package quabevio.melvovio.fragments.annotations.views.common

import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationItem
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationOverviewStateModel
import kotlinx.coroutines.CoroutineScope

internal fun ResetEditSelectedAction(
    overviewModel: AnnotationOverviewStateModel,
    annotationItem: AnnotationItem
): suspend CoroutineScope.() -> Unit =
    {
        if (!overviewModel.inEditMode) {
            // Skipped while the model is in edit mode, so the flag stays set there.
            annotationItem.editSelected.value = false
        }
    }
