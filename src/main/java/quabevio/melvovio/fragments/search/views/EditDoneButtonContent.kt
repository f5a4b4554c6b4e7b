/*
 * Draws the toggle button that switches the custom filter list between edit and normal mode
 * through a shared state flag. Each press flips the flag. The label follows the flag: the edit
 * string while it is false and the done string while it is true, both upper-cased.
 */
package quabevio.melvovio.fragments.search.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.fragments.search.stateModels.SetSearchRangeStateModel
import quabevio.melvovio.themes.QuabeVioTheme

internal class EditDoneButtonContent(
    private val rangeStateModel: SetSearchRangeStateModel,
    private val inEditMode: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // The button appears only when there is at least one custom filter. With none, nothing is
        // drawn and the flag keeps its current value.
        if (rangeStateModel.customFilters.isNotEmpty()) {
            OTTextOnlyButton(
                buttonText = if (!inEditMode.value) {
                    stringResource(R.string.edit)
                } else {
                    stringResource(R.string.done)
                }.uppercase(),
                textColor = QuabeVioTheme.colors.otBlackOrWhiteB3,
                fontSize = 16.sp,
                onButtonClick = { inEditMode.value = !inEditMode.value }
            )
        }
    }
}
