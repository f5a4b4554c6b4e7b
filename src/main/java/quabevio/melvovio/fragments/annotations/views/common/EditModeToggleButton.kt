/*
 * Renders, as a composable function object, the text button that switches the annotation overview
 * in and out of edit mode. The label is read from the overview state on each composition: it shows
 * "done" while editing and "edit" otherwise. The click is handed straight to the state model's own
 * toggle callback.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationOverviewStateModel
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * Edit mode toggle button callable.
 *
 * @param overviewModel The annotation overview state model
 */
class EditModeToggleButton(
    private val overviewModel: AnnotationOverviewStateModel
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val editButtonText = if (overviewModel.inEditMode) {
            stringResource(R.string.done)
        } else {
            stringResource(R.string.edit)
        }

        OTTextOnlyButton(
            buttonText = editButtonText,
            textColor = QuabeVioTheme.colors.otBlackOrWhiteB3,
            onButtonClick = overviewModel.onEditModeToggled,
            fontSize = 16.sp,
        )
    }
}
